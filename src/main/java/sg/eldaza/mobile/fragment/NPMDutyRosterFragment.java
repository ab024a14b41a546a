/*
 * Shows a project's duty roster as a list of members and, once a member is tapped, as a
 * Monday-to-Sunday month grid of that member's duty and attendance. onCreateView wires the
 * controls and starts loadFullDutyRoster. populateMemberNameList turns the response into
 * memberList, dutyList and the start and last month fields. onItemClick sets currentMonth and
 * currentYear to the first duty entry's month and draws the grid with populateCalenderByMonth. The
 * arrows move those fields through addMonthToCurrentMonth and redraw for selectedMemberPO, so they
 * depend on the state set by the click.
 */
package sg.eldaza.mobile.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.OnTouchEffectInterface;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.NewProjectDutyMemberPO;
import sg.eldaza.mobile.domain.NewProjectDutyPO;
import sg.eldaza.mobile.domain.NewProjectMemberPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class NPMDutyRosterFragment extends NPMBaseFragment implements AdapterView.OnItemClickListener {

	private View dutyRosterView;
	private ListView namesListView;
	private LinearLayout calendarContainer;
	private List<NewProjectMemberPO> memberList = null;
	private List<NewProjectDutyPO> dutyList;
	private ImageView nextMonthArrow;
	private ImageView prevMonthArrow;
	private NewProjectMemberPO selectedMemberPO;
	/**
	 * Month label and year of the grid on screen. The month must be a full month name, because it
	 * is parsed back with the dd-MMMM-yyyy pattern.
	 */
	private String currentMonth;
	private String currentYear;
	/**
	 * Month and year of the last duty entry; the next arrow hides when the grid shows this month.
	 * startMonth and startYear below do the same for the first entry and the previous arrow.
	 */
	private String lastMonth;
	private String lastYear;
	private String startMonth;
	private String startYear;

	/**
	 * These maps take a Calendar day-of-week constant to the day-number TextView, the marker
	 * ImageView and the cell RelativeLayout ids inside one week row, so a day's cells are found by
	 * its weekday.
	 */
	private static Map<Integer, Integer> DAY_OF_WEEK_TEXTVIEW_ID_MAP = new HashMap<Integer, Integer>();
	private static Map<Integer, Integer> DAY_OF_WEEK_IMAGEVIEW_ID_MAP;
	private static Map<Integer, Integer> DAY_OF_WEEK_RELATIVELAYOUT_ID_MAP;
	static
	{
		DAY_OF_WEEK_TEXTVIEW_ID_MAP.put(Calendar.SUNDAY, R.id.textView_sun); 	//1
		DAY_OF_WEEK_TEXTVIEW_ID_MAP.put(Calendar.MONDAY, R.id.textView_mon);	//2
		DAY_OF_WEEK_TEXTVIEW_ID_MAP.put(Calendar.TUESDAY, R.id.textView_tue);	//3
		DAY_OF_WEEK_TEXTVIEW_ID_MAP.put(Calendar.WEDNESDAY, R.id.textView_wed);	//4
		DAY_OF_WEEK_TEXTVIEW_ID_MAP.put(Calendar.THURSDAY, R.id.textView_thu);	//5
		DAY_OF_WEEK_TEXTVIEW_ID_MAP.put(Calendar.FRIDAY, R.id.textView_fri);	//6
		DAY_OF_WEEK_TEXTVIEW_ID_MAP.put(Calendar.SATURDAY, R.id.textView_sat);	//7
		
		DAY_OF_WEEK_IMAGEVIEW_ID_MAP = new HashMap<Integer, Integer>();
		DAY_OF_WEEK_IMAGEVIEW_ID_MAP.put(Calendar.SUNDAY, R.id.imageView_dutySun); 	//1
		DAY_OF_WEEK_IMAGEVIEW_ID_MAP.put(Calendar.MONDAY, R.id.imageView_dutyMon);	//2
		DAY_OF_WEEK_IMAGEVIEW_ID_MAP.put(Calendar.TUESDAY, R.id.imageView_dutyTue);	//3
		DAY_OF_WEEK_IMAGEVIEW_ID_MAP.put(Calendar.WEDNESDAY, R.id.imageView_dutyWed);	//4
		DAY_OF_WEEK_IMAGEVIEW_ID_MAP.put(Calendar.THURSDAY, R.id.imageView_dutyThu);	//5
		DAY_OF_WEEK_IMAGEVIEW_ID_MAP.put(Calendar.FRIDAY, R.id.imageView_dutyFri);	//6
		DAY_OF_WEEK_IMAGEVIEW_ID_MAP.put(Calendar.SATURDAY, R.id.imageView_dutySat);	//7
		
		DAY_OF_WEEK_RELATIVELAYOUT_ID_MAP = new HashMap<Integer, Integer>();
		DAY_OF_WEEK_RELATIVELAYOUT_ID_MAP.put(Calendar.SUNDAY, R.id.relativeLayout_sun); 	//1
		DAY_OF_WEEK_RELATIVELAYOUT_ID_MAP.put(Calendar.MONDAY, R.id.relativeLayout_mon);	//2
		DAY_OF_WEEK_RELATIVELAYOUT_ID_MAP.put(Calendar.TUESDAY, R.id.relativeLayout_tue);	//3
		DAY_OF_WEEK_RELATIVELAYOUT_ID_MAP.put(Calendar.WEDNESDAY, R.id.relativeLayout_wed);	//4
		DAY_OF_WEEK_RELATIVELAYOUT_ID_MAP.put(Calendar.THURSDAY, R.id.relativeLayout_thu);	//5
		DAY_OF_WEEK_RELATIVELAYOUT_ID_MAP.put(Calendar.FRIDAY, R.id.relativeLayout_fri);	//6
		DAY_OF_WEEK_RELATIVELAYOUT_ID_MAP.put(Calendar.SATURDAY, R.id.relativeLayout_sat);	//7
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		recycleViews(dutyRosterView);
	}
	
	/**
	 * Inflates the roster layout, wires the month arrows, the member list and the back label, then
	 * sends the roster request; the list stays empty until the response is parsed.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		dutyRosterView = inflater.inflate(R.layout.npm_duty_roster, container, false);
		prevMonthArrow = (ImageView) dutyRosterView
				.findViewById(R.id.imageView_prevMonthArrow);
		nextMonthArrow = (ImageView) dutyRosterView
				.findViewById(R.id.imageView_nextMonthArrow);
		prevMonthArrow.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View view) {
				// The month is moved first and then redrawn with the stored member, so both the
				// grid and the arrow visibility reflect the new month.
				addMonthToCurrentMonth(-1);
				populateCalenderByMonth(currentMonth, currentYear, selectedMemberPO);

			}
		});
		nextMonthArrow.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View view) {
				addMonthToCurrentMonth(1);
				populateCalenderByMonth(currentMonth, currentYear, selectedMemberPO);
			}
		});
		
		populatePageTitle(dutyRosterView, getString(R.string.menu_dutyRoster));
		namesListView = (ListView) dutyRosterView.findViewById(R.id.listView_names);
		namesListView.setOnItemClickListener(this);
		calendarContainer = (LinearLayout) dutyRosterView.findViewById(R.id.linearlayout_calendarContainer);
		
		// Prevent user from clicking the screen behind (any-where of this) this view
		View topEmptyTopBar = dutyRosterView.findViewById(R.id.linearlayout_topBar);
		topEmptyTopBar.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});

		loadFullDutyRoster();

		TextView back = (TextView) dutyRosterView.findViewById(R.id.textView_back);
		back.setOnTouchListener(new OnTouchEffectInterface() {
			
			@Override
			public void doAction(View view) {
				// Back returns to the name list without clearing the selected member or the shown
				// month.
				showCalender(false);
			}
		});

		return dutyRosterView;
	}
	
	/**
	 * Rebuilds the 1st of the shown month from the label and year, moves it by i months through
	 * DateUtil.addMonth, and writes back a long month label and a year string. Date.getYear counts
	 * from 1900, hence the added 1900.
	 */
	private void addMonthToCurrentMonth(int i){
		Date current = DateUtil.convert("01-"+currentMonth+"-"+currentYear, "dd-MMMM-yyyy");
		current = DateUtil.addMonth(current, i);
		currentMonth = DateUtil.getMonthLongLabel(current.getMonth());
		currentYear = (1900+current.getYear())+"";
	}
	
	/**
	 * Requests the full roster for this project and user with action getFullRoster and hands the
	 * response object to populateMemberNameList.
	 */
	private void loadFullDutyRoster() {
		String urlString = PackageUtil.getBaseUrl(getActivity());
		urlString += "/mobile/ipad/loadNewProject.mobile4";

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "getFullRoster");
		parameters.put("newProjectId", projectPO.getEncryptedId());
		parameters.put("username", UserDao.getUserEmail(activity));

		SimpleRequestResponseTask task = new SimpleRequestResponseTask(
				activity, urlString, parameters, "dutyDays",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject jsObject)
							throws Exception {
						populateMemberNameList(jsObject);

					}
				});

		task.setCloseWhenError(false);
		task.execute();
	}

	/**
	 * Each allDutyMembers entry becomes a member in memberList and a list row at the same
	 * position, so onItemClick can map a row position back to its member. Each dutyDays entry
	 * becomes a duty in dutyList. The first and last entries, in response order, set the months
	 * that limit the arrows.
	 */
	private void populateMemberNameList(JSONObject obj) {

		try {
			JSONArray dutyMembers = (JSONArray) obj.get("allDutyMembers");

			memberList = new ArrayList<NewProjectMemberPO>();
			NewProjectMemberPO memberPO;
			List<Map<String, String>> data = new LinkedList<Map<String, String>>();
			Map<String, String> datum;

			for (int i = 0; i < dutyMembers.length(); i++) {
				JSONObject json = dutyMembers.getJSONObject(i);

				memberPO = activity.getJacksonObjMapper().readValue(
						json.toString(), NewProjectMemberPO.class);
				memberList.add(memberPO);
				datum = new HashMap<String, String>();
				
				System.out.println("getCeaRegNo "+memberPO.getCeaRegNo());
				System.out.println("getname "+memberPO.getName());
				
				// An empty registration number adds nothing; otherwise it is put in parentheses
				// after the name, behind the 1-based row number and a tab.
				String ceaRegNo = (memberPO.getCeaRegNo().isEmpty()) ? "" : ("("+memberPO.getCeaRegNo()+")");
				datum.put("name", ((i + 1) + "\t "+ memberPO.getName() + ceaRegNo));
				data.add(datum);
			}

			// Set-up the ListView including mapping and adapter
			SimpleAdapter adapter = new SimpleAdapter(activity, data,
					R.layout.npm_duty_roster_name_row, new String[] { "name" },
					new int[] { R.id.textView_agentName });
			namesListView.setAdapter(adapter);

			JSONArray dutyDays = (JSONArray) obj.get("dutyDays");
			dutyList = new ArrayList<NewProjectDutyPO>();

			for (int i = 0; i < dutyDays.length(); i++) {
				JSONObject json = dutyDays.getJSONObject(i);

				NewProjectDutyPO dutyPO = activity.getJacksonObjMapper().readValue(
						json.toString(), NewProjectDutyPO.class);
				dutyList.add(dutyPO);
			}
			// With an empty dutyDays array this get throws and the catch shows the alert. The name
			// list, already given its adapter, stays filled, and the start and last fields stay
			// unset.
			NewProjectDutyPO dutyPO = dutyList.get(0);// first index
			startMonth = dutyPO.getMonth();
			startYear = dutyPO.getYear();
			dutyPO = dutyList.get(dutyList.size()-1);// last index
			lastMonth = dutyPO.getMonth();
			lastYear = dutyPO.getYear();


		} catch (Exception ex) {
			// Any parse or lookup failure in this method ends in the same generic alert instead of
			// reaching the task.
			UIUtil.getAlertDialog(activity, "Alert", "Unexpected Error Occurred. Please Try Again");
		}
	}

	/**
	 * Clears the previous week rows, then walks each day from the 1st to the last. It builds one
	 * row per Monday-to-Sunday span and attaches it on Sunday or on the month's last day. Cells
	 * before the 1st and after the last day get gray numbers from the neighbouring months. The
	 * currentMonth parameter shadows the field of the same name.
	 */
	private void populateCalenderByMonth(String currentMonth, String selectedYear, NewProjectMemberPO memberPO) {
		
		prevMonthArrow.setVisibility(View.VISIBLE);
		nextMonthArrow.setVisibility(View.VISIBLE);
		// The limits are compared as strings, so an arrow hides only if the label from
		// DateUtil.getMonthLongLabel matches the month text the server sent.
		if(currentMonth.equals(startMonth) && selectedYear.equals(startYear)) prevMonthArrow.setVisibility(View.GONE);
		if(currentMonth.equals(lastMonth) && selectedYear.equals(lastYear)) nextMonthArrow.setVisibility(View.GONE);

		
		String memberOrAgentId = memberPO.getId();
		LinearLayout monthContainer = (LinearLayout) dutyRosterView.findViewById(R.id.linearlayout_month);
		
		/* clear the week rows of the previously shown month */
	    monthContainer.removeAllViews();
	    
	    ((TextView)dutyRosterView.findViewById(R.id.textView_selectedAgentName)).setText(memberPO.getName());
	    ((TextView)dutyRosterView.findViewById(R.id.textView_month)).setText(currentMonth+" "+selectedYear);
	    
	    // The 1st of this month and the 1st of the next month bound the walk. Their day difference
	    // serves as the month's length and as the last value of i.
	    Date initialDate = DateUtil.convert("01-"+currentMonth+"-"+selectedYear, "dd-MMMM-yyyy");
	    Date endDate = DateUtil.addMonth(initialDate, 1);
		
	    Calendar startCal = Calendar.getInstance();
	    startCal.setTime(initialDate);
	    Calendar endCal = Calendar.getInstance();
	    endCal.setTime(endDate);
	    
	    int dayDiffInInt = DateUtil.differenceInDays(startCal, endCal);

	    LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View weekView = null;
	    LinearLayout weekContainer = null;

		float marginBetweenCal = getResources().getDimension(R.dimen.npm_dutyRoster_calMargin);
		float calHeight = getResources().getDimension(R.dimen.npm_dutyRoster_calHeight);
	    Date currentDate = initialDate;
		int dutyDaysCount = 0;
	    // i is the day number printed in the cell, and currentDate moves one day per pass, so the
	    // two stay in step.
	    for(int i = 1; i<=dayDiffInInt; i++){
	    	
	    	int dayOfWeek = DateUtil.getDayOfWeek(currentDate); //invoke this method with CURRENT date, do not +1
	    	
	    	
	 		/* create prev month calendar to fill the start portion of the calendar layout */
	    	if(i == 1 && dayOfWeek != Calendar.MONDAY) {
	    		// A month that does not start on Monday gets its first row here, so the leading
	    		// cells can hold the previous month's last dates. weekContainer is then non-null
	    		// and Monday has not come, so the check below keeps this row.
	    		weekView = layoutInflater.inflate(R.layout.npm_duty_roster_days_row, null);
		 		weekContainer = (LinearLayout) weekView.findViewById(R.id.linearLayout_weekContainer);
		 		
		 		handlePrevMonthCalendar(weekView, weekContainer, dayOfWeek, initialDate);
	    	}
		    
		    // Each Monday starts a fresh row. The row built before it was already attached, since
		    // that row ended on a Sunday.
		    if(dayOfWeek == Calendar.MONDAY || weekContainer == null){ 
		    	weekView = layoutInflater.inflate(R.layout.npm_duty_roster_days_row, null);
		    	weekContainer = (LinearLayout) weekView.findViewById(R.id.linearLayout_weekContainer);
		    }
		    
		    TextView dayTV = (TextView) weekContainer.findViewById(DAY_OF_WEEK_TEXTVIEW_ID_MAP.get(dayOfWeek));
		    dayTV.setText(""+i);
		    
		    boolean memberFound = false;
		    for(NewProjectDutyPO d: dutyList){
		    	// The day number is the text of getDate up to the character just before its first
		    	// '('. It is joined with the duty's month and year and parsed like the grid dates.
		    	// A date text without '(' makes substring throw.
		    	Date date = DateUtil.convert(d.getDate().substring(0,d.getDate().indexOf("(") - 1)+"-"+d.getMonth()+"-"+d.getYear(), "dd-MMMM-yyyy");
		    	if(date.equals(currentDate)){
		    		
		    		// A peak day darkens the cell and reddens the number whichever member is
		    		// shown. This check ignores case, but the duty and attendance checks below
		    		// need an exact "Yes".
		    		if("Yes".equalsIgnoreCase(d.getPeak())){
						RelativeLayout layout = (RelativeLayout) weekContainer.findViewById(DAY_OF_WEEK_RELATIVELAYOUT_ID_MAP.get(dayOfWeek));
						layout.setBackgroundColor(this.getResources().getColor(R.color.blackTransparent95));
						dayTV.setTextColor(this.getResources().getColor(com.dropbox.chooser.android.R.color.red));
					}
		    		
		    		// Only the selected member's entry counts. A "Yes" duty adds the circle and
		    		// raises the total, and a "Yes" attendance adds the mark. Both stack in one
		    		// LayerDrawable, with the mark drawn over the circle.
		    		for(NewProjectDutyMemberPO m : d.getDutyMembers()){
		    			if(m.getId().equals(memberOrAgentId)){
		    				List<Integer> drawables = new ArrayList<Integer>();
				    		if("Yes".equals(m.getDuty())){
								drawables.add(R.drawable.circle);
								dutyDaysCount++;
							}
							if("Yes".equals(m.getAttendance()))	drawables.add(R.drawable.mark);
							
							memberFound = true;
							// A matched member with neither flag leaves the cell image unchanged.
							if(drawables.isEmpty()) break;
					
							Resources res = getResources(); 

							Drawable[] drawableAry = new Drawable[drawables.size()]; 
							for(int j=0;j<drawables.size();j++){
								drawableAry[j]=res.getDrawable(drawables.get(j));
							}
							LayerDrawable layerDrawable = new LayerDrawable(drawableAry);

							ImageView dayIV = (ImageView) weekContainer.findViewById(DAY_OF_WEEK_IMAGEVIEW_ID_MAP.get(dayOfWeek));
							dayIV.setImageDrawable(layerDrawable);
		    			}
		    			if(memberFound) break;
					}
		    		
		    		// The scan stops at the first same-date entry that lists the member. A
		    		// same-date entry without the member lets the scan go on.
		    		if(memberFound) break;
		    	}
		    }
		    // The total is rewritten on every day, so after the loop it shows the duty days
		    // counted over the whole month.
		    TextView totalDutyDays = (TextView) dutyRosterView.findViewById(R.id.textView_totalDutyDays);
		    System.out.println("dutydayCount"+dutyDaysCount);
			totalDutyDays.setText(Integer.toString(dutyDaysCount));
			
		    // A row is attached on Sunday or at the month's end, with the fixed row height and top
		    // margin from the dimension resources.
		    if(dayOfWeek == Calendar.SUNDAY || i == dayDiffInInt){
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) calHeight);
				params.setMargins(0, (int) marginBetweenCal, 0, 0);
		    	weekView.setLayoutParams(params);
		    	
			    monthContainer.addView(weekView);
		    }
		    // A month ending before Sunday is padded with next-month numbers. The row was attached
		    // just above, and filling it afterwards still shows in it.
		    if(i==dayDiffInInt && dayOfWeek != Calendar.SUNDAY) {
		    	
		    	handleNextMonthCalendar(weekContainer, dayOfWeek);
		    }

		    currentDate = DateUtil.addDay(currentDate, 1);
	    	
		}
	}

	/**
	 * Fills the cells after dayOfWeek through Sunday with 1, 2, 3 and so on. That is 8 - dayOfWeek
	 * cells, stepping the weekday by one and wrapping SATURDAY to SUNDAY. E.g. a month ending on
	 * Wednesday (4) gives Thursday 1, Friday 2, Saturday 3, Sunday 4; one ending on Saturday gives
	 * only Sunday 1.
	 */
	private void handleNextMonthCalendar(LinearLayout weekContainer, int dayOfWeek) {
		int remainingCell = 8 - dayOfWeek;
		int j = 1;
		int i = 0;
		while(i<remainingCell){
			TextView dayTV2 = (TextView) weekContainer.findViewById(DAY_OF_WEEK_TEXTVIEW_ID_MAP.get((dayOfWeek == Calendar.SATURDAY)?Calendar.SUNDAY:++dayOfWeek));
			dayTV2.setText(""+j);
			dayTV2.setTextColor(this.getResources().getColor(R.color.gray));
			i++;
			
			j++;
		}
		
	}

	/**
	 * Fills the cells from Monday up to the day before dayOfWeek with the previous month's last
	 * dates, counting down from the right. Sunday becomes 8 so it falls after Saturday, and
	 * dayOfWeek - 2 cells are filled because Monday is 2. E.g. a month starting on Wednesday after
	 * a 30-day month puts 30 on Tuesday and 29 on Monday.
	 */
	private void handlePrevMonthCalendar(View weekView,
			LinearLayout weekContainer, int dayOfWeek, Date initialDate) {
		//this is to handle first day of week other than MONDAY
		//and calculate the previous month data
		if(dayOfWeek == Calendar.SUNDAY) dayOfWeek = 8;
		int noOfCellsNeedToFilled = dayOfWeek - 2;
		int i=0;
		int j = DateUtil.addDay(initialDate, -1).getDate();
		while(i<noOfCellsNeedToFilled){
			TextView dayTV2 = (TextView) weekContainer.findViewById(DAY_OF_WEEK_TEXTVIEW_ID_MAP.get(--dayOfWeek));
			dayTV2.setText(""+(j--));
			dayTV2.setTextColor(this.getResources().getColor(R.color.gray));
			
			i++;
		}
		
	}

	/**
	 * Opens the calendar for the tapped member at the first duty entry's month. With no duty
	 * entries it returns before anything changes. selectedMemberPO is stored so the arrows redraw
	 * for the same member.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		NewProjectMemberPO memberPO = memberList.get(position);
		memberPO.getDuty();
		if (dutyList == null || dutyList.isEmpty()) return;
		NewProjectDutyPO dutyPO = dutyList.get(0);// first index
		currentMonth = dutyPO.getMonth();
		currentYear = dutyPO.getYear();
		showCalender(true);
		selectedMemberPO = memberPO;
		populateCalenderByMonth(currentMonth, currentYear, memberPO);
	}

	/**
	 * Switches between the member list and the calendar; exactly one of the two is visible.
	 */
	private void showCalender(boolean showCalender) {
		namesListView.setVisibility((showCalender)?View.GONE:View.VISIBLE);
		calendarContainer.setVisibility((showCalender)?View.VISIBLE:View.GONE);
		
	}
	
}
