/*
 * Screen of parent comments. It registers itself in AppManager.activityS, sets the title, right
 * logo and content layout through BaseActivity, then finds its views and fills the list.
 * initAdapter builds a fixed three-entry list of ItemParentComment and hands it to
 * ParentCommentAdapter, which renders the rows. The Umeng calls in onResume and onPause mark page
 * start and end and session time.
 */
package com.brabeno.jallatix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.adapter.ParentCommentAdapter;
import com.brabeno.jallatix.bean.ItemParentComment;
import com.brabeno.jallatix.manager.AppManager;

import java.util.ArrayList;

public class ParentCommetActivity extends BaseActivity {

    private final static String TAG = "ParentCommetActivity";
    private TextView tv_score,tv_num;
    private RatingBar rb_score,rb_knowledge,rb_attitude,rb_onTime;
    private ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Joining AppManager.activityS lets RegisterPasswordActivity finish this screen along with
        // every other registered activity.
        AppManager.activityS.add(this);
        setTitle("家长评论");
        setRightLogo(R.drawable.icon_parents_comment);
        // setView must come before initViews, because findViewById can only find views once the
        // layout is in place.
        setView(R.layout.activity_parent_comment);
        initViews();
        // initAdapter uses lv, so it has to run after initViews.
        initAdapter();
    }


    private void initViews(){
        tv_score = (TextView)findViewById(R.id.include_parent_comment_score_tv);
        tv_num = (TextView)findViewById(R.id.include_parent_comment_num_tv);
        rb_score = (RatingBar)findViewById(R.id.include_parent_comment_score_rb);
        rb_knowledge = (RatingBar)findViewById(R.id.include_parent_comment_knowledge_rb);
        rb_attitude = (RatingBar)findViewById(R.id.include_parent_comment_attitude_rb);
        rb_onTime = (RatingBar)findViewById(R.id.include_parent_comment_onTime_rb);

        lv = (ListView)findViewById(R.id.activity_parent_comment_lv);

    }

    private void initAdapter(){
        // The capacity of 3 matches the three entries added below.
        ArrayList<ItemParentComment> list = new ArrayList<>(3);
        ItemParentComment item1 = new ItemParentComment();
        item1.setParentName("张三");
        item1.setParentDate("2015-06-06");
        item1.setScore(8);
        item1.setParentComment("非常好");
        // The first entry has no teacher reply and its show flag is false.
        item1.setShow(false);
        ItemParentComment item2 =new ItemParentComment();
        item2.setParentName("李四");
        item2.setParentDate("2015-07-07");
        item2.setScore(5);
        item2.setParentComment("友盟统计分析平台是国内最大的移动应用统计分析平台。");
        item2.setTeacherName("露西");
        item2.setTeacherDate("2015-07-15");
        item2.setTeacherComment("我们帮助移动应用开发商统计和分析流量来源、内容使用、用户属性和行为数据");
        // Only this entry carries teacher name, date and reply text, and only this one sets show
        // to true.
        item2.setShow(true);
        ItemParentComment item3 = new ItemParentComment();
        item3.setParentName("王五");
        item3.setParentDate("2015-08-08");
        item3.setScore(10);
        // The third entry never calls setShow, so its flag keeps whatever default
        // ItemParentComment gives it.
        item3.setParentComment("以便开发商利用数据进行产品、运营、推广策略的决策");
        list.add(item1);
        list.add(item2);
        list.add(item3);

        // The adapter gets the list in insertion order, so rows appear first, second, third as
        // built above.
        ParentCommentAdapter adapter = new ParentCommentAdapter(this,list);
        lv.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // The switch has no cases, so every click is handled only by BaseActivity.onClick.
        super.onClick(view);
        switch (view.getId()){

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }


}
