/*
 * Shows a teacher introduction page with fixed sample prices and parent comments, and stores or
 * removes the teacher as a favourite in a local SQLite table through DataBaseManager. onCreate
 * sets up the header, opens the helper and manager, resets isSave to false, finds the views and
 * fills the two lists. Tapping the star inserts a row built from the text views and keeps the
 * returned id in teacherId, and a second tap deletes by that id, so deleting depends on an insert
 * earlier in the same activity instance. Other taps open the chat, the detail page or the parent
 * comment page.
 */
package com.brabeno.jallatix.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.adapter.TeacherCoursePriceAdapter;
import com.brabeno.jallatix.adapter.TeacherParentCommentAdapter;
import com.brabeno.jallatix.bean.ItemTeacherCoursePrice;
import com.brabeno.jallatix.bean.ItemTeacherParentComment;
import com.brabeno.jallatix.database.MySQLiteOpenHelper;
import com.brabeno.jallatix.manager.AppManager;
import com.brabeno.jallatix.manager.DataBaseManager;
import com.brabeno.jallatix.util.ToastUtils;
import com.brabeno.jallatix.util.Tools;

import java.util.ArrayList;

/**
 * 教师介绍详细内容页
 */
public class TeacherIntroduceActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	@SuppressWarnings("unused")
	private static final String TAG = "TeacherIntroduceActivity";
	/**
	 * Helper and manager are created once in onCreate and used by insertTeacher and deleteTeacher.
	 */
	private MySQLiteOpenHelper helper;
	private DataBaseManager dbm;
	/**
	 * Row id returned by the last insertTeacher; it stays 0 until the first favourite tap in this
	 * instance.
	 */
	private long teacherId;
	// 信息控件
	private ImageView iv;
	private TextView tv_name, tv_course, tv_area, tv_age, tv_hour, tv_stu_num,
			tv_chief, tv_chief_more, tv_score, tv_evaluate_num,
			tv_evaluate_more, tv_course_more;
	// 点击区域控件
	private RelativeLayout rl_contact, rl_chief, rl_comment;
	// 评价信息控件
	private RatingBar rb_score, rb_knowledge, rb_attitude, rb_onTime;
	// 课程价格、评论
	private ListView lv_course, lv_comment;
	// 否见见老师
	private Button btn;
	// 收藏标志，用于与其他页面交互传递收藏情况
	private boolean isSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//添加activity至AppManager
		AppManager.activityS.add(this);
		// 设置标题和图标
		setTitle("教师介绍");
		setRightLogo(R.drawable.icon_share);
		setSecondLogo(R.drawable.icon_five_hollow);
		// 设置内容页
		setView(R.layout.activity_teacher_introduce);

		// 数据库
		helper = new MySQLiteOpenHelper(this);
		dbm = new DataBaseManager(helper);

		// Favourite state starts off on every creation, whatever was stored before, so the first
		// star tap inserts.
		isSave = false;

		initViews();
		initAdapter();
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		iv = (ImageView) findViewById(R.id.activity_teacher_introduce_iv);
		tv_name = (TextView) findViewById(R.id.activity_teacher_introduce_name_tv);
		tv_course = (TextView) findViewById(R.id.activity_teacher_introduce_course_tv);
		tv_area = (TextView) findViewById(R.id.activity_teacher_introduce_area_tv);
		tv_age = (TextView) findViewById(R.id.activity_teacher_introduce_age_tv);
		tv_hour = (TextView) findViewById(R.id.activity_teacher_introduce_hour_tv);
		tv_stu_num = (TextView) findViewById(R.id.activity_teacher_introduce_student_number_tv);
		rl_contact = (RelativeLayout) findViewById(R.id.activity_teacher_introduce_contact_rl);
		rl_chief = (RelativeLayout) findViewById(R.id.activity_teacher_introduce_chief_rl);
		tv_chief = (TextView) findViewById(R.id.activity_teacher_introduce_chief_tv);
		tv_chief_more = (TextView) findViewById(R.id.activity_teacher_introduce_chief_more_tv);
		rl_comment = (RelativeLayout) findViewById(R.id.activity_teacher_introduce_comment_rl);
		tv_evaluate_more = (TextView) findViewById(R.id.activity_teacher_introduce_evaluate_more_tv);
		tv_score = (TextView) findViewById(R.id.include_parent_comment_score_tv);
		tv_evaluate_num = (TextView) findViewById(R.id.include_parent_comment_num_tv);
		rb_score = (RatingBar) findViewById(R.id.include_parent_comment_score_rb);
		rb_knowledge = (RatingBar) findViewById(R.id.include_parent_comment_knowledge_rb);
		rb_attitude = (RatingBar) findViewById(R.id.include_parent_comment_attitude_rb);
		rb_onTime = (RatingBar) findViewById(R.id.include_parent_comment_onTime_rb);
		lv_course = (ListView) findViewById(R.id.activity_teacher_introduce_course_lv);
		tv_course_more = (TextView) findViewById(R.id.activity_teacher_introduce_course_more_tv);
		lv_comment = (ListView) findViewById(R.id.activity_teacher_introduce_comment_lv);
		btn = (Button) findViewById(R.id.activity_teacher_introduce_btn);
		// Every clickable region reports to this activity's onClick, which tells them apart by
		// view id.
		rl_contact.setOnClickListener(this);
		rl_chief.setOnClickListener(this);
		rl_comment.setOnClickListener(this);
		tv_chief_more.setOnClickListener(this);
		tv_evaluate_more.setOnClickListener(this);
		tv_course_more.setOnClickListener(this);
		btn.setOnClickListener(this);
		// Both lists route item taps to onItemClick.
		lv_course.setOnItemClickListener(this);
		lv_comment.setOnItemClickListener(this);
	}

	/**
	 * 初始化适配器
	 */
	private void initAdapter() {
		// 价格
		String[] courseArray = { "体验课", "一对一课程" };
		// Course and price arrays are paired by index, e.g. index 1 gives 一对一课程 at 300.
		int[] priceArray = { 250, 300 };
		ArrayList<ItemTeacherCoursePrice> priceList = new ArrayList<ItemTeacherCoursePrice>(
				2);
		// The bound 2 must match both array lengths; a course added to the arrays without raising
		// the bound is left out of the list.
		for (int i = 0; i < 2; i++) {
			ItemTeacherCoursePrice price = new ItemTeacherCoursePrice();
			price.setCourse(courseArray[i]);
			price.setPrice(priceArray[i]);
			priceList.add(price);
		}
		TeacherCoursePriceAdapter priceAdapter = new TeacherCoursePriceAdapter(
				this, priceList);
		lv_course.setAdapter(priceAdapter);
		// 评论
		String[] commentArray = { "这个老师很优秀", "很好很强大", "看着很美好" };
		ArrayList<ItemTeacherParentComment> commentList = new ArrayList<ItemTeacherParentComment>(
				3);
		// The comment list sizes itself from the array, three entries here.
		for (int i = 0; i < commentArray.length; i++) {
			ItemTeacherParentComment comment = new ItemTeacherParentComment();
			comment.setComment(commentArray[i]);
			commentList.add(comment);
		}
		TeacherParentCommentAdapter commentAdapter = new TeacherParentCommentAdapter(
				this, commentList);
		lv_comment.setAdapter(commentAdapter);
	}

	@Override
	public void onClick(View v) {
		// The base class sees each click before the ids handled below.
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		// Icon, toast and database call follow the old isSave value; e.g. false shows the solid
		// star and inserts a row, then the flag becomes true.
		case R.id.activity_base_second_ib:
			// 第二个图标的点击事件，用来做收藏和取消收藏
			// 与收藏有关的操作
			if (isSave) {
				setSecondLogo(R.drawable.icon_five_hollow);
				ToastUtils.showShort(this, "取消收藏成功");
				deleteTeacher();
			} else {
				setSecondLogo(R.drawable.icon_five_solid);
				ToastUtils.showShort(this, "收藏成功");
				insertTeacher();
			}
			isSave = !isSave;
			break;
		case R.id.activity_teacher_introduce_contact_rl:
			intent = new Intent(this, ChatActivity.class);
			// The chat page gets the teacher's displayed name under both haoyou and nickname, plus
			// the logged-in user name read through Tools.
			intent.putExtra("haoyou", tv_name.getText().toString()).putExtra("nickname", tv_name.getText().toString());
			intent.putExtra("my", Tools.getSharedPreferencesUserName(this));
			startActivity(intent);
			break;
		case R.id.activity_teacher_introduce_chief_rl:
			intent = new Intent(TeacherIntroduceActivity.this,
					TeacherChiefActivity.class);
			// Only this route passes the current favourite state, so the detail page opens with a
			// matching star.
			intent.putExtra("isSave", isSave);
			startActivity(intent);
			break;
		case R.id.activity_teacher_introduce_chief_more_tv:
			// This route sends no isSave extra, so the detail page starts with the hollow star.
			intent = new Intent(this, TeacherChiefActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_teacher_introduce_comment_rl:
			// Both the comment block and its more link open the same parent comment page.
			intent = new Intent(this, ParentCommetActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_teacher_introduce_evaluate_more_tv:
			intent = new Intent(this, ParentCommetActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 取消收藏老师
	 */
	private void deleteTeacher() {
		// Matches the row by primary key using the id kept from insertTeacher.
		String whereClause = BaseColumns._ID + " = ?";
		String[] whereArgs = { " " + teacherId };
		dbm.deleteTeacher(whereClause, whereArgs);
	}

	/**
	 * 收藏老师
	 */
	private void insertTeacher() {
		ContentValues teacherValues = new ContentValues();

		// The url column gets the literal text "iv", not an image address.
		teacherValues.put("url", "iv");
		// Name, course, teaching age, score and student count are read from whatever text the
		// views show at the moment of the tap; this class never sets them.
		teacherValues.put("name", tv_name
				.getText().toString());
		teacherValues.put("course", tv_course
				.getText().toString());
		teacherValues.put("teachAge", tv_age.getText()
				.toString());
		teacherValues.put("score", tv_score
				.getText().toString());
		teacherValues.put("stuNum",
				tv_stu_num.getText().toString());

		// The returned id is what a later deleteTeacher matches against.
		teacherId = dbm.insertTeacher(teacherValues);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Every item click falls through to default and returns without action.
		switch (parent.getId()) {
		default:
			return;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start and end names must match for the analytics visit to be paired.
		MobclickAgent.onPageStart("TeacherIntroduceActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TeacherIntroduceActivity");
		MobclickAgent.onPause(this);
	}
	
}
