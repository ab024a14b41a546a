/*
 * Shows the result of a title search: property address, size, joined owner names and last-update
 * text taken from a TitleDeedPO. The deed comes from applicationPO.titleDeed unless the
 * isRequestTitleDeedCommon flag is set, in which case it comes from the titleDeepPo extra. Buttons
 * go back, open ArchiveActivity for the portfolio item, or download the report PDF through
 * PdfUtil.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import sg.eldaza.mobile.common.PdfUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.TitleDeedOwnerPO;
import sg.eldaza.mobile.domain.TitleDeedPO;

public class BankruptcyCheckResultActivity extends BaseActivity {

    ApplicationPO applicationPO;
    ClientPortfolioItemPO portfolioItemPO;
    TextView textViewLatestUpdate,textViewOwners,textViewPropertyAddress,textViewPropertySize;
    View viewDownloadTitleDeed;
    public String applicationId = "";
    private boolean isRequestTitleDeedCommon = false;
    /**
     * Holds the deed being shown. It is filled from the intent when the common-request flag is
     * set, and replaced by applicationPO.titleDeed otherwise.
     */
    TitleDeedPO titleDeepPo;

    @Override
    int getRootLayout() {
        return R.layout.activity_bankruptcy_check_result;
    }

    @Override
    void getParametersFromIntent() {
        applicationPO = (ApplicationPO) getIntent().getSerializableExtra("APPLICATION_PO");
        if(getIntent().hasExtra("portfolioItems")){
            portfolioItemPO = (ClientPortfolioItemPO) getIntent().getSerializableExtra("portfolioItems");
        }
        if(getIntent().hasExtra("applicationId")){
            applicationId = getIntent().getExtras().getString("applicationId");
        }
        if(getIntent().hasExtra("isRequestTitleDeedCommon")){
            isRequestTitleDeedCommon = getIntent().getExtras().getBoolean("isRequestTitleDeedCommon");
        }
        if(getIntent().hasExtra("titleDeepPo")){
            titleDeepPo = (TitleDeedPO) getIntent().getSerializableExtra("titleDeepPo");
        }
    }

    @Override
    void setViews() {

        textViewLatestUpdate = (TextView)findViewById(R.id.textViewLatestUpdate);
        textViewOwners = (TextView)findViewById(R.id.textViewOwnerValue);
        textViewPropertyAddress = (TextView)findViewById(R.id.textViewPropertyAddressValue);
        textViewPropertySize = (TextView)findViewById(R.id.textViewPropertySizeValue);
        viewDownloadTitleDeed = findViewById(R.id.downloadTitleLead);
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.btnArchive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent archive = new Intent(BankruptcyCheckResultActivity.this, ArchiveActivity.class);
                // The archive screen gets the id of the portfolio item first, falling back to the
                // application's portfolio item id. When both objects are null, no id extra is
                // added.
                if(portfolioItemPO != null) {
                    archive.putExtra("clientPortfolioItemId", portfolioItemPO.id);
                }else if(applicationPO!=null){
                    archive.putExtra("clientPortfolioItemId", applicationPO.clientPortfolioItemId);
                }
                archive.putExtra("APPLICATION_PO", applicationPO);
                startActivity(archive);
            }
        });
        // With the flag clear, setViews requires a non-null applicationPO, because its titleDeed
        // is read directly.
        if(!isRequestTitleDeedCommon){
            titleDeepPo = applicationPO.titleDeed;
        }
        viewDownloadTitleDeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isRequestTitleDeedCommon) {
                    // The deed is read again at click time, so a titleDeed assigned to
                    // applicationPO after setViews is the one downloaded.
                    titleDeepPo = applicationPO.titleDeed;
                }
                // A download starts only when the deed has a non-empty url; otherwise the user is
                // told the report is not ready.
                if(titleDeepPo != null && !StringUtil.isNullOrEmpty(titleDeepPo.url)){
                    PdfUtil.DownloadFileFromUrlAndShow(titleDeepPo.url,BankruptcyCheckResultActivity.this, "TitleSearch_BankruptcyCheck");
                }else{
                    Toast.makeText(BankruptcyCheckResultActivity.this,"Report is not ready to download",Toast.LENGTH_LONG).show();
                }

            }
        });
        // The text views are filled only when one of the two deed sources is present; otherwise
        // they keep their layout defaults.
        if((applicationPO != null  && applicationPO.titleDeed != null) || (isRequestTitleDeedCommon  && titleDeepPo != null)){
            textViewPropertyAddress.setText(titleDeepPo.address);
            textViewPropertySize.setText(titleDeepPo.sizeFormatted);
            if(titleDeepPo.owners != null && titleDeepPo.owners.size() > 0){
                // Names are joined with commas and no spaces. For example, owners "A" and "B" give
                // "A,B". An empty first name leaves the result empty, so "" followed by "B" gives
                // "B".
                String owners = "";
                for(TitleDeedOwnerPO ownerPO : titleDeepPo.owners){
                    if (!StringUtil.isNullOrEmpty(owners)) {
                        owners = owners + "," + ownerPO.name;
                    } else {
                        owners = ownerPO.name;
                    }
                }
                textViewOwners.setText(owners);
                OwnerAdapter ownerAdapter = new OwnerAdapter(titleDeepPo.owners);
                ownerAdapter.notifyDataSetChanged();
            }
            // The last-update view is left unchanged when the deed has no update text.
            if (!StringUtil.isNullOrEmpty(titleDeepPo.lastUpdatedInfo)){
                textViewLatestUpdate.setText(titleDeepPo.lastUpdatedInfo);
            }
        }
    }

    /**
     * Builds one row per title deed owner, showing the owner's name and bankruptcy status. Rows
     * are identified only by position.
     */
    private class OwnerAdapter extends BaseAdapter {

    List<TitleDeedOwnerPO> ownerList;

        public OwnerAdapter(List<TitleDeedOwnerPO> ownerList) {
            this.ownerList = ownerList;
        }

        @Override
        public int getCount() {
            // A null owner list counts as zero rows instead of failing.
            return ownerList == null ? 0 : ownerList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, and a new one is inflated only when none is offered.
            if (convertView == null) {
                convertView = View.inflate(BankruptcyCheckResultActivity.this, R.layout.title_deed_owner_row, null);
            }
            TextView textViewOwnerName =
                    (TextView) convertView.findViewById(R.id.textViewOwnerName);
            TextView textViewBankruptcyStatus =
                    (TextView) convertView.findViewById(R.id.textViewBankruptcyStatus);
            TitleDeedOwnerPO owner = ownerList.get(position);
            // The name is explicitly cleared when empty, so a recycled row does not keep the
            // previous owner's name.
            if(!StringUtil.isNullOrEmpty(owner.name)){
                textViewOwnerName.setText(owner.name);
            }else{
                textViewOwnerName.setText("");
            }
            if(!StringUtil.isNullOrEmpty(owner.bankruptcyStatusString)){
                textViewBankruptcyStatus.setText(owner.bankruptcyStatusString);
            }
            return convertView;
        }
    }
}
