/*
 * Shows a month calendar in a ViewPager backed by three reused CalendarCards, with a swipe list of
 * courses below it. A month's courses are fetched from the server once, tagged with the month and
 * saved through CourseTableDao. The days that have courses go into the shared Tools.integerList,
 * and each card is then refreshed with ref_cc. isOnLoad records the months already fetched, so a
 * later visit rebuilds its data from the local table. The buttons on the right of each row delete
 * or edit a course, and query replies and delete replies both end in onRequestComplete, which uses
 * panduanStr to tell them apart. Pull-to-refresh empties the local table and fetches the shown
 * month again.
 */
package com.brabeno.jallatix.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fxsky.swipelist.widget.SwipeListViewTwo;
import com.jallatix.activity.R;
import com.jallatix.activity.SubmitActivity;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.activity.AddCourseInfoActivity;
import com.brabeno.jallatix.adapter.ClassArrangementAdapter;
import com.brabeno.jallatix.bean.CourseTable;
import com.brabeno.jallatix.calendar.CalendarCard;
import com.brabeno.jallatix.calendar.CalendarViewAdapter;
import com.brabeno.jallatix.calendar.CustomDate;
import com.brabeno.jallatix.dao.CourseTableDao;
import com.brabeno.jallatix.util.DateUtils;
import com.brabeno.jallatix.util.HttpUtils;
import com.brabeno.jallatix.util.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  CourseArrangeFragment extends Fragment implements View.OnClickListener, CalendarCard.OnCellClickListener, HttpUtils.CallBack, SwipeRefreshLayout.OnRefreshListener {
	private View view;
	private ViewPager mViewPager;
	/**
	 * This must equal the start page set in setViewPager, because measureDirection compares each
	 * new page with it.
	 */
	private int mCurrentIndex = 498;
	private SildeDirection mDirection = SildeDirection.NO_SILDE;
	private CalendarCard[] mShowViews;
	private CalendarViewAdapter<CalendarCard> adapter;
	private SwipeListViewTwo lv_class_arrangment;
	private ImageButton preImgBtn, nextImgBtn;
	private TextView tv_1, tv_2, tv_3, tv_dabukecheng;
	private TextView monthText;
	private Button btn_add_info;
	private SwipeRefreshLayout mSwipeLayout;
	private static final String TAG = "CourseArrangeFragment";
	private List<CourseTable> list = null;
	private List<CourseTable> currList = null;
	/**
	 * Holds unpadded month strings such as "3", added after a month's reply is saved and cleared
	 * by refresh.
	 */
	private List<String> isOnLoad = new ArrayList<>();
	CourseTableDao cTable = null;
	/**
	 * Today's day and month as two-digit strings, taken when the fragment object is built and used
	 * to label and pick today's courses.
	 */
	SimpleDateFormat sdfdd =new SimpleDateFormat("dd");
	String day_jinri = sdfdd.format(new Date());
	SimpleDateFormat sdfmm =new SimpleDateFormat("MM");
	String month_jinri = sdfmm.format(new Date());
	/**
	 * This field is set by changeDate from the cards, and queries, replies and day taps all read
	 * it as the shown month.
	 */
	int month;
	int year;
	int day;
	String panduanStr = "";
	/**
	 * Holds the table id of the course last sent for deletion, so the local row can be removed
	 * when the server replies.
	 */
	String del_tab_id = "";
	int error = 0;
	CalendarCard[] views;
	enum SildeDirection {
		RIGHT, LEFT, NO_SILDE;
	}
	@SuppressWarnings("unused")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and kept, so later calls reuse it with its cards and list.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_course_arrange, container,
					false);
			mSwipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.id_swipe_ly);
			mSwipeLayout.setOnRefreshListener(this);
			mSwipeLayout.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,
					android.R.color.holo_orange_light, android.R.color.holo_red_light);	
			
			cTable = new CourseTableDao(getActivity());
			// The local course table is emptied on the first build, which matches the empty
			// isOnLoad, so every month is fetched again.
			cTable.del_CInfo();
			
			int[] nums = Tools.getScreenSize(getActivity());
			lv_class_arrangment = (SwipeListViewTwo) view.findViewById(R.id.listview);
			btn_add_info = (Button) view.findViewById(R.id.btn_add_info);
			btn_add_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(getActivity(), AddCourseInfoActivity.class));
				}
			});
			tv_2 = (TextView) view.findViewById(R.id.tv_2);
			tv_1 = (TextView) view.findViewById(R.id.tv_1);
			tv_3 = (TextView) view.findViewById(R.id.tv_3);
			// Each side label gets half the screen width minus 120 px; for example, 1080 px gives
			// 420 px.
			tv_1.getLayoutParams().width = nums[0]/2-120;
			tv_3.getLayoutParams().width = nums[0]/2-120;
			mViewPager = (ViewPager) view.findViewById(R.id.vp_calendar);		
			monthText = (TextView) view.findViewById(R.id.tv_curr_day);
			preImgBtn = (ImageButton) view.findViewById(R.id.btnPreMonth);
			nextImgBtn = (ImageButton) view.findViewById(R.id.btnNextMonth);
			tv_dabukecheng = (TextView) view.findViewById(R.id.tv_dabukecheng);
			tv_dabukecheng.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(getActivity(), AddCourseInfoActivity.class));
				}
			});
			// The pager height is the screen height divided by 1.9 and truncated; for example,
			// 1920 px gives 1010 px.
			mViewPager.getLayoutParams().height = (int) (nums[1]/1.9);
			preImgBtn.setOnClickListener(this);
			nextImgBtn.setOnClickListener(this);
			// Only three cards exist, and updateCalendarView reuses them by page position modulo
			// 3.
			views = new CalendarCard[3];
			for (int i = 0; i < 3; i++) {
				views[i] = new CalendarCard(getActivity(), this);
			}
			adapter = new CalendarViewAdapter<CalendarCard>(views);
			setViewPager();
			// Asked only once the cards have set the month field that the reply is stored under.
			//查找当前月份的所有记录
			SimpleDateFormat sdf = new SimpleDateFormat("MM");
			// This is a two-digit value such as "03", so it never matches an isOnLoad entry like
			// "3" and the first visit always goes to the server.
			String month = sdf.format(new Date());
			queryMonthCourses(month);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	
	private void queryMonthCourses(final String month){
		// onRequestComplete reads panduanStr to tell which request answered; a query and a delete
		// share this one field, so each reply's own callback sets it again before handing over.
		panduanStr = "query";
		// If the month was already fetched, currList and the day marks are rebuilt from the local
		// table instead of asking the server.
		if(isOnLoad.contains(month)){
			currList = new ArrayList<>();
			Tools.integerList.clear();
			List<CourseTable> listCTable = cTable.search_feilei_OInfo(month);
			for(int i=0; i<listCTable.size(); i++){
				CourseTable ct = listCTable.get(i);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String nowDate = sdf.format(new Date());
				// Stored begin_time strings start with a yyyy-MM-dd date, so their first 10
				// characters give the course's date.
				if(ct.getBegin_time().substring(0, 10).equals(nowDate)){
					currList.add(ct);
				}
				
				SimpleDateFormat sdfdd = new SimpleDateFormat("dd");
				try {
					// The date is parsed and formatted as "dd", so a date ending "-07" adds 7, and
					// only once per day.
					if(!Tools.integerList.contains(Integer.parseInt(sdfdd.format(sdf.parse(ct.getBegin_time().substring(0, 10)))))){
						Tools.integerList.add(Integer.parseInt(sdfdd.format(sdf.parse(ct.getBegin_time().substring(0, 10)))));                                                        
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			for(int i=0; i<views.length; i++){
				views[i].ref_cc();
			}
		}else{
			String url = Tools.URL+"Teach/courseTable?";
			String param = "token="+Tools.getSharedPreferences(getActivity())+"&month="+month;
			try {
				HttpUtils.doPostMonthCouresAsyn(url, param, new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						// A reply for a month no longer shown is dropped; that month is asked for
						// again when it is shown.
						if (Integer.parseInt(month) == CourseArrangeFragment.this.month) {
							panduanStr = "query";
							CourseArrangeFragment.this.onRequestComplete(result);
						}
					}
				});
				// The URL is printed with the token masked.
				System.out.println(url+"token=***&month="+month);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 初始化课表内容
	 */
	@SuppressWarnings("null")
	@SuppressLint("InflateParams")
	private void initListView(List<CourseTable> list){
		System.out.println("有几个"+list.size());
		RelativeLayout rr = null;
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.item_class_arrangement, null);
		rr = (RelativeLayout) view.findViewById(R.id.item_left);
		// The list gets the full height of all its rows, (row height + 3) × count, taken from a
		// freshly inflated item; for example, 80 px rows and 4 courses give 332 px.
		lv_class_arrangment.getLayoutParams().height = ((rr.getLayoutParams().height+3) * list.size());
		// The list's right-view width is passed on so the adapter can size each row's hidden
		// buttons.
		final ClassArrangementAdapter classAdapter = new ClassArrangementAdapter(getActivity(), R.layout.item_class_arrangement, list, lv_class_arrangment.getRightViewWidth());
		classAdapter.setOnRightItemClickListener(new ClassArrangementAdapter.onRightItemClickListener() {
			/**
			 * itemRight 删除
			 */
			@Override
			public void onRightItemClick(View v, int position) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date d1 = null;
				try {
					d1 = dateFormat.parse(list.get(position).getBegin_time());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Only courses that start later than now may be deleted; a past course only shows
				// a toast.
				if(d1.after(new Date())){
					// The server delete is sent, the id is kept for the local delete when the
					// reply arrives, and the row is removed from view right away.
					deleteCourseTable(list.get(position).getTable_id());
					del_tab_id = list.get(position).getTable_id();
					list.remove(position);
					initListView(list);
				}else{
					Toast.makeText(getActivity(), "无法删除", Toast.LENGTH_SHORT).show();
				}
			}
		});
		classAdapter.setOnRightItemClickListener1(new ClassArrangementAdapter.onRightItemClickListener1() {
			/**
			 * itemRight 更新
			 */
			@Override
			public void onRightItemClick1(View v, int position) {
				Intent intent = new Intent(getActivity(), AddCourseInfoActivity.class);
				// The edit screen gets the course's table_id to know which entry to load.
				intent.putExtra("table_id", list.get(position).getTable_id());
				startActivity(intent);
			}
		});
		lv_class_arrangment.setAdapter(classAdapter);
	}
	
	/**
	 * 删除某个课表
	 * @param tableId
	 */
	private void deleteCourseTable(String tableId){
		panduanStr = "delete";
		String url = Tools.URL+"Teach/delCourseTable?";
		String params = "token="+Tools.getSharedPreferences(getActivity())+"&id="+tableId;
		try {
			HttpUtils.doPostAsyn(url, params, new HttpUtils.CallBack() {
				@Override
				public void onRequestComplete(String result) {
					panduanStr = "delete";
					CourseArrangeFragment.this.onRequestComplete(result);
				}
			});
			System.out.println(url+"token=***&id="+tableId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setViewPager() {
		mViewPager.setAdapter(adapter);
		// Starting at page 498 leaves room to page in both directions, and this must match
		// mCurrentIndex.
		mViewPager.setCurrentItem(498);
		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// The direction is worked out first, then the matching card slides, and
						// then courses are asked for using whatever month changeDate last stored.
						measureDirection(position);
						updateCalendarView(position);
						// The month is unpadded here, for example "3", which is the form isOnLoad
						// holds.
						queryMonthCourses(month+"");
					}
	
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}
	
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
	
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNextMonth:
			// Both buttons only move the pager, so onPageSelected does the direction, slide and
			// query work.
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			break;
		case R.id.btnPreMonth:
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
			break;
		}
	}

	/**
	 * 任务列表内容
	 */
	@Override
	public void clickDate(CustomDate date) {
		// A tap on a day that a card shows from another month is ignored.
		if(month == date.month){
			if(Tools.integerList.contains(date.day)){
				if(date.day == Integer.parseInt(day_jinri) && date.month == Integer.parseInt(month_jinri)){
					tv_2.setText("今日课程");
				}else{
					tv_2.setText(date.day+"号课程");
				}
				List<CourseTable> courseList = new ArrayList<>();
				// The shown month's stored rows are read, and those whose begin_time characters 8
				// to 9 equal the tapped day are kept.
				List<CourseTable> list = cTable.search_feilei_OInfo(date.month+"");
				for(int i=0; i<list.size(); i++){
					CourseTable ct = list.get(i);
					String day = ct.getBegin_time().substring(8, 10);
					if(date.day == Integer.parseInt(day)){
						courseList.add(ct);
					}
				}
				initListView(courseList);
			}else{
				Toast.makeText(getActivity(), "当天没有安排课表", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void changeDate(CustomDate date) {
		// Besides the header, this stores the month, year and day that queries and replies read.
		monthText.setText(date.year + "年" + date.month + "月");
		month = date.month;
		year = date.year;
		day = date.day;
	}

	/**
	 * 计算方向
	 * @param arg0
	 */
	private void measureDirection(int arg0) {

		// An equal position leaves the direction unchanged, and updateCalendarView then resets it
		// to NO_SILDE.
		if (arg0 > mCurrentIndex) {
			mDirection = SildeDirection.RIGHT;

		} else if (arg0 < mCurrentIndex) {
			mDirection = SildeDirection.LEFT;
		}
		mCurrentIndex = arg0;
	}

	/**
	 * 更新日历视图
	 * 
	 * @param arg0
	 */
	private void updateCalendarView(int arg0) {
		mShowViews = adapter.getAllItems();
		if (mDirection == SildeDirection.RIGHT) {
			// Tools.monthOffset counts the net months moved from the start page.
			mShowViews[arg0 % mShowViews.length].rightSlide();
			Tools.monthOffset ++;

		} else if (mDirection == SildeDirection.LEFT) {
			mShowViews[arg0 % mShowViews.length].leftSlide();
			Tools.monthOffset --;
		}
		// The direction is reset so the next page change is measured afresh.
		mDirection = SildeDirection.NO_SILDE;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	
	Intent tent;
	
	@Override
	public void onRequestComplete(String result) {
		// An "error" reply changes nothing: lists, day marks and the local table stay as they
		// were.
		if(!result.equals("error")){
			// A "1059" reply is handled like an empty array, so the month ends with no courses and
			// no marked days.
			if(result.equals("1059")){
				result = "[]";
			}else{
				// For a delete, "[]" means the server accepted it. If the local row is also
				// removed, the submit screen opens and nothing is parsed; otherwise "[]" is
				// handled as an empty month.
				if(result.equals("[]") && panduanStr.equals("delete")){
					if(cTable.del_CInfo_forTableId(del_tab_id)){
						Intent intent = new Intent(getActivity(), SubmitActivity.class);
						intent.putExtra("code", "delete");
						startActivity(intent);
						return;
					}
				}
			}
			// A query reply replaces the month's list, today's list and the shared day marks.
			list = new ArrayList<>();
			currList = new ArrayList<>();
			Tools.integerList.clear();
			System.out.println(result);
			try {
				JSONArray array = new JSONArray(result);
				for(int i=0; i<array.length(); i++){
					JSONObject obj = (JSONObject) array.get(i);
					CourseTable course = new CourseTable();
					// Times arrive as numeric strings and DateUtils turns them into the text form
					// that other methods slice by character position.
					String begin_time = DateUtils.getDateToString(Long.parseLong(obj.getString("begin_time")));
					String end_time = DateUtils.getDateToString(Long.parseLong(obj.getString("end_time")));
					course.setBegin_time(begin_time);
					course.setEnd_time(end_time);
					course.setCourse(obj.getString("course"));
					course.setAddress(obj.getString("address"));
					course.setNickname(obj.getString("nickname"));
					course.setState(obj.getString("state"));
					// Each row is tagged with the unpadded shown month, the same key that
					// clickDate and the cached path pass to search_feilei_OInfo.
					course.setMonth(month + "");
					course.setOid(obj.getString("oid"));
					course.setTable_id(obj.getString("table_id"));
					list.add(course);
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String nowDate = sdf.format(new Date());
					if(begin_time.substring(0, 10).equals(nowDate)){
						currList.add(course);
					}
					SimpleDateFormat sdfdd = new SimpleDateFormat("dd");
					try {
						if(!Tools.integerList.contains(Integer.parseInt(sdfdd.format(sdf.parse(begin_time.substring(0, 10)))))){
							Tools.integerList.add(Integer.parseInt(sdfdd.format(sdf.parse(begin_time.substring(0, 10)))));                                                        
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// UI work is posted to handler only when the rows were saved, so a failed save leaves
			// the month unmarked and it is fetched again next time.
			if(cTable.add_CInfo(list)){
				handler.sendEmptyMessage(17); 
			}
		}
	}
	
	Handler handler = new Handler(){
	    @Override
	    public void dispatchMessage(Message msg) {
	        super.dispatchMessage(msg);
	        String monthStr = "";
	        // The month is padded to two digits to compare with month_jinri; for example, 3
	        // becomes "03".
	        if(month<10){
	        	monthStr = "0"+month;
	        }else{
	        	monthStr = month+"";
	        }
	        // Today's list is shown only when the shown month matches today's month number, and
	        // the year is not checked.
	        if(monthStr.equals(month_jinri)){
	    		initListView(currList);
	        }
	        for(int i=0; i<views.length; i++){
	        	views[i].ref_cc();
	        }
	        // Marking the month as loaded sends later visits through the local-table path of
	        // queryMonthCourses.
	        isOnLoad.add(month+"");
	    }
	};  

	@Override
	public void onRefresh() {
		// The reload runs 2000 ms later, and mHandler does not look at the what value 17.
		mHandler.sendEmptyMessageDelayed(17, 2000);
	}
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// The loaded marks are cleared, and the shown month is fetched again only if the local
			// table empties.
			isOnLoad.clear();
			tv_2.setText("今日课程");
			if(cTable.del_CInfo()){
				queryMonthCourses(month+"");
			}
			// The spinner stops as soon as the request is sent, without waiting for the reply.
			mSwipeLayout.setRefreshing(false);
		}
	};
}
