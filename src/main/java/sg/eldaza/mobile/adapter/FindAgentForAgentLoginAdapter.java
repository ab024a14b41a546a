/*
 * Shows AgentPO records in the same agent row layout for an AgentLoginActivity, with the SSM icon
 * and checkbox always hidden; tapping a row asks for confirmation and then switches the stored
 * login user to the tapped agent. The switch reads the current login user, stops if it is already
 * an agent user, saves its id and email as the super account, and saves it as the default user. It
 * then writes a new agent UserPO that copies the current user's subscription and account fields.
 * Finally it removes all stored SSM conversations and shows the resulting login user's id and
 * email.
 */
package sg.eldaza.mobile.adapter;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import sg.eldaza.mobile.activity.AgentLoginActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.aspect.AuthenticationAspect;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.SSMConversationDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.UserPO;
import sg.eldaza.mobile.image.ImageLoader;

public class FindAgentForAgentLoginAdapter extends BaseAdapter implements AuthenticationAspect.RequireAuthenticationClientInterface {
	private AgentLoginActivity context;
	private List<AgentPO> agents;
	private ImageLoader imageLoader;
	float starImgwidth;
	float starImgheight;
	private boolean showSSM = false;
	private boolean showNextArrow = false;
	private boolean showCheckBox = false;
	/**
	 * Sized from the list in the constructor; getView here never reads or writes it, so it changes
	 * only through setCheckBoxState.
	 */
	private boolean[] checkBoxState;

	private static final int MAX_TRAINING_PER_ROW = 5;

	public FindAgentForAgentLoginAdapter(AgentLoginActivity context, List<AgentPO> agents, boolean showSSM,
			boolean showNextArrow) {
		this.context = context;
		this.agents = agents;
		imageLoader = new ImageLoader(context, "agent");
		starImgwidth = context.getResources().getDimension(R.dimen.star_image_width);
		starImgheight = context.getResources().getDimension(R.dimen.star_image_height);
		this.showSSM = showSSM;
		this.showNextArrow = showNextArrow;
		checkBoxState = new boolean[agents.size()];
	}

	public int getCount() {
		return agents.size();
	}

	public Object getItem(int arg0) {
		return agents.get(arg0);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// With no recycled row, a new one is inflated and its child views are cached in a
		// ViewHolder tag; a recycled row reuses the holder and skips findViewById.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.search_result_by_agent_row, parent, false);
			holder = new ViewHolder();
			holder.textViewAgentName = (TextView) convertView.findViewById(R.id.textview_agentName);
			holder.textViewAgentTel = (TextView) convertView.findViewById(R.id.textview_agentTel);
			holder.textViewAgencyName = (TextView) convertView.findViewById(R.id.textview_agencyName);
			holder.textViewAgentCea = (TextView) convertView.findViewById(R.id.textview_agentCea);
			holder.imageViewAgentPhoto = (ImageView) convertView.findViewById(R.id.imageView_agentPhoto);
			holder.imageViewSubscriber = (ImageView) convertView.findViewById(R.id.imageView_subscriber);
			holder.textViewMatchedListings = (TextView) convertView.findViewById(R.id.textview_matchedListing);
			holder.imageViewSSM = (ImageView) convertView.findViewById(R.id.imageView_ssm);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkBox_check);
			holder.linearlayoutAgentListing = (LinearLayout) convertView.findViewById(R.id.linearLayout_agentListing);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final AgentPO agentPO = agents.get(position);

		// The photo URL is the base URL plus the photo path and the agent's user id, loaded into
		// the row by the ImageLoader built with the "agent" label.
		String propUrl = PackageUtil.getBaseUrl(context) + "/mobile/iphone/photo.mobile3?type=A&userid="
				+ agentPO.getUserId();
		imageLoader.DisplayImage(propUrl, holder.imageViewAgentPhoto);

		holder.textViewAgentName.setText(agentPO.getName());
		holder.textViewAgentTel.setText(agentPO.getContactNumber());
		holder.textViewAgencyName.setText(agentPO.getAgencyName());
		holder.textViewMatchedListings.setVisibility(View.GONE);

		// The CEA number and licence number are joined by " . " when the licence is present, so
		// only a licence gives " . " followed by it; when both are missing the string stays empty
		// and the TextView is set to GONE.
		String reg;
		if (!StringUtil.isNullOrEmpty(agentPO.getCeaRegNo())) {
			reg = agentPO.getCeaRegNo();
		} else {
			reg = "";
		}

		if (!StringUtil.isNullOrEmpty(agentPO.getLicenseNumber())) {
			reg = reg + " . " + agentPO.getLicenseNumber();
		}

		if (StringUtil.isNullOrEmpty(reg)) {
			holder.textViewAgentCea.setVisibility(View.GONE);
		} else {
			holder.textViewAgentCea.setVisibility(View.VISIBLE);
			holder.textViewAgentCea.setText(reg);
		}

		// Only a case-insensitive "YES" shows the subscriber badge; any other value leaves it
		// INVISIBLE, still taking space.
		String sb = agentPO.getSubscriber();
		if (StringUtil.isNullOrEmpty(sb) == false && "YES".equalsIgnoreCase(sb)) {
			holder.imageViewSubscriber.setVisibility(View.VISIBLE);
		} else {
			holder.imageViewSubscriber.setVisibility(View.INVISIBLE);
		}

		// The SSM icon is always GONE in this adapter, whatever showSSM holds, and no SSM listener
		// is attached.
		holder.imageViewSSM.setVisibility(View.GONE);

		// Convert String to Int
		if (StringUtil.isInteger(agentPO.getTrainingAttended())) {
			// no need integer as it won't be used
			Integer.parseInt(agentPO.getTrainingAttended());
		}

		final CheckBox checkbox = holder.checkbox;
		// The checkbox is always GONE here, whatever showCheckBox holds.
		holder.checkbox.setVisibility(View.GONE);

		// change bg color for blacklisted agent
		if (!StringUtil.isNullOrEmpty(agentPO.getBlacklisted()) && "YES".equalsIgnoreCase(agentPO.getBlacklisted())) {
			holder.linearlayoutAgentListing.setBackgroundResource(R.drawable.blacklisted_bg);
		} else {
			holder.linearlayoutAgentListing.setBackgroundDrawable(null);
		}

		// The listener is set again on every bind, replacing the one from the recycled row's
		// previous agent, so the dialog acts on the agent now at this position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The switch runs from the negative button, which is labelled YES; the positive
				// button, labelled NO, has a null listener and only closes the dialog.
				AlertDialog dialog = UIUtil.getAlertDialogBuilder(context).setMessage("Are you sure ?")
						.setPositiveButton("NO", null)
						.setNegativeButton("YES", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Switch the current login to the selected agent's account
								UserPO newuser = new UserPO();
								newuser.setUserId(agentPO.getUserId());
								newuser.setEmail(agentPO.getEmailAddress());
								newuser.setSubscriptionType("HRD");
								newuser.setIsAgentUser(true);
								// If the current login user is already an agent user, a toast is
								// shown and nothing is saved or removed.
								UserPO user = UserDao.getLoginUser(context);
								if (user.getIsAgentUser()){
									Toast.makeText(context, "You already login as Agent", Toast.LENGTH_LONG).show();
									return;
								}
								
								// The agent record inherits the current user's last login date,
								// subscription fields, agency, membership flag, encrypted id and
								// circle id.
								newuser.setLastLoginDate(user.getLastLoginDate());
								newuser.setSubscriptionExpiry(user.getSubscriptionExpiry());
								newuser.setCanSubmitExclusive(user.getCanSubmitExclusive());
								newuser.setSubscriptionType(user.getSubscriptionType());
								newuser.setAgency(user.getAgency());
								newuser.setSubscriptionExpiryMessage(user.getSubscriptionExpiryMessage());
								newuser.setIsSrxMember(user.getIsSrxMember());
								newuser.setEncryptedUserId(user.getEncryptedUserId());
								newuser.setAlsCircleId(user.getAlsCircleId());
								// The current user's id and email are saved as the super account
								// and the user is stored as default before updateUser writes the
								// agent record; the login user is then read again for the message.
								PackageUtil.setSuperAccount(context, user.getUserId(), user.getEmail());
								UserDao.updateDefaultUser(user, context);
								UserDao userDao = new UserDao(context);
								userDao.updateUser(newuser);
								UserPO loginUser = UserDao.getLoginUser(context);
								// All stored SSM conversations are removed; the DAO is opened
								// before the removal and closed after it.
								SSMConversationDao conversationDAO = new SSMConversationDao(context);
								conversationDAO.open();
								conversationDAO.removeAllConversations();
								conversationDAO.close();
								// The message joins "Done" directly to the user id with no space,
								// then two spaces and the email.
								AlertDialog dialog = UIUtil.getAlertDialogAndClose(context,
										"Agent Connect", "Done" + loginUser.getUserId() + "  " + loginUser.getEmail());
								dialog.show();
							}

						}).create();
				dialog.show();
			}
		});
		
		return convertView;
	}

	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	public boolean[] getCheckBoxState() {
		return checkBoxState;
	}

	public void setCheckBoxState(boolean[] checkBoxState) {
		this.checkBoxState = checkBoxState;
	}

	public boolean isShowCheckBox() {
		return showCheckBox;
	}

	private static class ViewHolder {
		private TextView textViewAgentName;
		private TextView textViewAgentTel;
		private TextView textViewAgencyName;
		private TextView textViewAgentCea;
		private ImageView imageViewAgentPhoto;
		private ImageView imageViewSubscriber;
		private ImageView imageViewSSM;
		private TextView textViewMatchedListings;
		private CheckBox checkbox;
		private LinearLayout linearlayoutAgentListing;
	}

	@Override
	public Activity getAuthenticationClientActivity() {
		return context;
	}

	/**
	 * True only when every flag is set; an empty array gives true.
	 */
	private boolean isAllChecked() {
		for (int i = 0; i < checkBoxState.length; i++) {
			if (!checkBoxState[i]) {
				return false;
			}
		}

		return true;
	}

	public List<AgentPO> getAgents() {
		return agents;
	}

	/**
	 * The new list is kept without resizing checkBoxState.
	 */
	public void setAgents(List<AgentPO> agents) {
		this.agents = agents;
	}

}
