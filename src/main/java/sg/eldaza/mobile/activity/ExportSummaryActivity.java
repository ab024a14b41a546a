/*
 * Displays a read-only summary of unit availability and prices from data passed in the intent,
 * drawn with achartengine charts, and can share it as a PNG image. onCreate sets the layout and
 * reads all extras. It then picks the summary view when summaryList is present and the breakdown
 * view otherwise. The export button renders the top frame to a bitmap through getScreenShot and
 * hands the file to a share chooser via the app's FileProvider.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;

import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.OnTouchEffectInterface;
import sg.eldaza.mobile.domain.SummaryBreakdownByPricePO;
import sg.eldaza.mobile.domain.SummaryBreakdownByStatusPO;
import sg.eldaza.mobile.domain.SummarySummaryPO;
import sg.eldaza.mobile.fragment.SummaryBreakdownHelper;
import sg.eldaza.mobile.fragment.SummarySummaryHelper;

public class ExportSummaryActivity extends BaseActivity{
	
	private SummaryBreakdownByStatusPO availabilityTotalPO;
	private List<SummaryBreakdownByStatusPO> availablitySummaryList;
	private SummaryBreakdownByPricePO priceTotalPO;
	private List<SummaryBreakdownByPricePO> priceBreakdownList;
	private List<SummarySummaryPO> summaryList;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_summary);
		
		String title = getIntent().getStringExtra("title");
		((TextView)findViewById(R.id.textView_title)).setText(title);
		
		
		availabilityTotalPO = (SummaryBreakdownByStatusPO) getIntent().getSerializableExtra("availabilityTotalCount");
		// Absent extras come back null, and only summaryList decides the view, so the breakdown
		// path relies on both totals and both lists being supplied.
		availablitySummaryList = (ArrayList<SummaryBreakdownByStatusPO>) getIntent().getSerializableExtra("availabilitySummaryList");
		priceTotalPO = (SummaryBreakdownByPricePO) getIntent().getSerializableExtra("priceTotalCount");
		priceBreakdownList = (ArrayList<SummaryBreakdownByPricePO>) getIntent().getSerializableExtra("priceBreakdownList");
		summaryList = (ArrayList<SummarySummaryPO>) getIntent().getSerializableExtra("summaryList");
		
		if(summaryList==null){
			populateBreakdownView();
		}else{
			populateSummaryView();
		}
		
		findViewById(R.id.textView_back).setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				finish();
			}
		});
		findViewById(R.id.textView_exportAsImage).setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				File imageFile = getScreenShot();
			    Intent shareIntent = new Intent(Intent.ACTION_SEND);
			    shareIntent.setType("text/html");
			    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Summary Chart");
			    // Shares the file returned by getScreenShot through the app's FileProvider, whether
			    // or not the PNG was written.
			    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ExportSummaryActivity.this, "sg.eldaza.mobile.fileProvider", imageFile));
			    startActivity(Intent.createChooser(shareIntent, "Send email using"));
			}
		});
		
	}
	
	private void populateSummaryView(){
		// Summary mode hides the price section with INVISIBLE, which keeps its space in the
		// layout.
		findViewById(R.id.linearlayout_priceBreakdownContainer).setVisibility(View.INVISIBLE);
		
		// Counts stay as strings so they go straight to the TextViews and the graph; a status with
		// no entry shows "0".
		String reserved="0", sold="0", available="0";
		int total=0;
		
		// Only integer counts are used, and a later entry with the same status overwrites an
		// earlier one. The total adds every integer count, other statuses included: A "5", R "2",
		// S "x", X "3" gives available 5, reserved 2, sold 0 and total 10.
		for(SummarySummaryPO summary:summaryList){
			if(StringUtil.isInteger(summary.getCount())){
				if("A".equals(summary.getStatus()))
					available=summary.getCount();
				else if("R".equals(summary.getStatus()))
					reserved=summary.getCount();
				else if("S".equals(summary.getStatus()))
					sold=summary.getCount();
				total+=Integer.parseInt(summary.getCount());
			}
		}
			
		((TextView)findViewById(R.id.textView_totalReserved)).setText(String.valueOf(reserved));
		((TextView)findViewById(R.id.textView_totalSold)).setText(String.valueOf(sold));
		((TextView)findViewById(R.id.textView_totalAvailable)).setText(String.valueOf(available));
		((TextView)findViewById(R.id.textView_totalTotal)).setText(String.valueOf(total));

		
		GraphicalView summaryGraphView = SummarySummaryHelper.generateGraph(this, reserved, sold, available);
    	((RelativeLayout)findViewById(R.id.relativeLayout_availabilityGraph)).addView(summaryGraphView);
	}
	
	private void populateBreakdownView(){
		// Breakdown mode shows the price section and takes its figures from the two total objects
		// rather than summing the lists.
		findViewById(R.id.linearlayout_priceBreakdownContainer).setVisibility(View.VISIBLE);
		
		((TextView)findViewById(R.id.textView_totalReserved)).setText(String.valueOf(availabilityTotalPO.getReservedCount()));
		((TextView)findViewById(R.id.textView_totalSold)).setText(String.valueOf(availabilityTotalPO.getSoldCount()));
		((TextView)findViewById(R.id.textView_totalAvailable)).setText(String.valueOf(availabilityTotalPO.getAvailableCount()));
		((TextView)findViewById(R.id.textView_totalTotal)).setText(String.valueOf(availabilityTotalPO.getTotalCount()));
		
		((TextView)findViewById(R.id.textView_avgPSF)).setText(NumberUtil.formatPriceComma(priceTotalPO.getAvgPSF()));
		((TextView)findViewById(R.id.textView_lowPrice)).setText(NumberUtil.formatPriceComma(priceTotalPO.getMinPrice()));
		((TextView)findViewById(R.id.textView_hiPrice)).setText(NumberUtil.formatPriceComma(priceTotalPO.getMaxPrice()));
		
		
		GraphicalView availGraphView = SummaryBreakdownHelper.generateAvailabilityBreakdownGraph(this,availablitySummaryList);
    	((RelativeLayout)findViewById(R.id.relativeLayout_availabilityGraph)).addView(availGraphView);
    	
    	GraphicalView priceGraphView = SummaryBreakdownHelper.generatePriceBreakdownGraph(this,priceBreakdownList);
    	((RelativeLayout)findViewById(R.id.relativeLayout_priceGraph)).addView(priceGraphView);
	}

	@Override
	int getRootLayout() {
		return R.layout.export_summary;
	}

	/**
	 * All setup runs in onCreate, so these hooks have nothing to do here.
	 */
	@Override
	void getParametersFromIntent() {
	}

	@Override
	void setViews() {
	}
	
	
	private File getScreenShot(){
		// Only framelayout_top is captured, so the shared image holds whatever that frame shows at
		// tap time.
		Bitmap resultScreenShot = ImageUtil.getBitmapFromView(this, (FrameLayout)findViewById(R.id.framelayout_top));
		File imageFileFolder = null;
		// The image goes to an LPIImageCache folder on external storage when it is mounted,
		// otherwise to the app's private cache directory; mkdirs creates the folder if needed.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			imageFileFolder = new File(Environment.getExternalStorageDirectory(), "LPIImageCache");
		} else {
			imageFileFolder = getCacheDir();
		}
		if (!imageFileFolder.exists())
			imageFileFolder.mkdirs();

		// The fixed file name means each export overwrites the previous image.
		File imageFile = new File(imageFileFolder, "exportSummaryImage.png");
		try {
			FileOutputStream out = new FileOutputStream(imageFile);
			// PNG is lossless, so the quality value of 100 has no effect; a write failure is only
			// printed and the file is still returned.
			resultScreenShot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return imageFile;
	}
}
