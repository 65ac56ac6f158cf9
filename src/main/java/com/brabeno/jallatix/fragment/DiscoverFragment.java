/*
 * Shows a paged feed of posts, each with an author, up to nine pictures, a praise count and a
 * thread of comments. queryDiscover sends the token, page number and page size with HttpUtils. The
 * reply comes back to onRequestComplete, which moves itself onto the Handler's thread, parses the
 * page into ItemDiscover objects and appends them to list. DiscoverAdapter reads from that same
 * list. Pull-to-refresh and load-more check the network on a worker thread, set pageIndex, then
 * post a delayed mHandler message that runs the query and stops the spinners. DiscoverAdapter
 * builds every row, posts praises and comments, and keeps the reply target in adapter-wide fields
 * that a tap on a comment sets and the send button reads.
 */
package com.brabeno.jallatix.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.testpic.PublishedActivity;
import com.nostra13.example.universalimageloader.ImagePagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.zhy.utils.ImageLoaderZDY;
import com.brabeno.jallatix.activity.LoadingActivity;
import com.brabeno.jallatix.bean.ItemDiscover;
import com.brabeno.jallatix.util.DateUtils;
import com.brabeno.jallatix.util.HttpUtils;
import com.brabeno.jallatix.util.Tools;
import com.brabeno.jallatix.view.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverFragment extends Fragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener, HttpUtils.CallBack, SwipeRefreshLayout.OnRefreshListener {
	private static final String TAG = "DiscoverFragment";
	/**
	 * Each row's full picture URLs, keyed by adapter position. getView fills an entry every time
	 * it binds a row, and the click handlers read it to open the image pager.
	 */
	private Map<Integer, String[]> mapStr = new HashMap<Integer, String[]>();
	/**
	 * Praise marks by adapter position. getView stores false the first time it sees a position,
	 * and a praise tap stores true. onRequestComplete clears the map on refresh because the
	 * positions then point at new items.
	 */
	private Map<Integer, Boolean> mapbool = new HashMap<Integer, Boolean>();
	/**
	 * Inflated only once and kept, so later onCreateView calls hand back the same tree with its
	 * adapter and listeners.
	 */
	View view;
	private XListView lv;
	/**
	 * The adapter's backing data, shared by reference with DiscoverAdapter. onRequestComplete
	 * appends each page and clears it on a refresh.
	 */
	ArrayList<ItemDiscover> list = new ArrayList<ItemDiscover>();
	/**
	 * Every parsed page is appended here as well, and the shown code never clears it.
	 */
	ArrayList<ItemDiscover> listBeiFen = new ArrayList<ItemDiscover>();
	/**
	 * Sent as nowpage. onRefresh resets it to 0, and onLoadMore advances it only when list already
	 * holds items.
	 */
	int pageIndex = 0;
	/**
	 * Set by onRefresh so that the next reply replaces list instead of extending it.
	 * onRequestComplete resets it.
	 */
	boolean b_refor_upd = false;
	private SwipeRefreshLayout mSwipeLayout;

    DiscoverAdapter adapterDis = null;
	boolean pauseOnScroll = true;
	boolean pauseOnFling = true;
	/**
	 * Scratch array for the row that getView is binding. The same array object is stored in mapStr
	 * for that position.
	 */
	String[] imageUrls;
	SharedPreferences sp;
	/**
	 * Page size sent with every query.
	 */
	int pagenumber = 10;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Holds the user's nickname, which the send button attaches to comments it adds locally.
		sp = Tools.getSharedPreferencesDetail(getActivity());
		// The loader is obtained once with the arguments 3 and Type.LIFO. getView uses it for
		// avatars and post pictures.
		mImageLoader = ImageLoaderZDY.getInstance(3, ImageLoaderZDY.Type.LIFO);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Setup runs only on the first call. Later calls skip it, so the adapter, listeners and
		// loaded rows survive when the fragment's view is recreated.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_discover, container,
					false);
            mSwipeLayout=(SwipeRefreshLayout)view.findViewById(R.id.id_swipe_ly);
            mSwipeLayout.setOnRefreshListener(this);
            mSwipeLayout.setColorScheme(android.R.color.holo_green_dark,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
			lv = (XListView) view.findViewById(R.id.fragment_discover_lv);
			setTitleView(view);
			// Empties list before the adapter wraps it, so the first inflation starts with no
			// rows.
			list.clear();
			initAdapter();
			lv.setXListViewListener(this);
			lv.setOnItemClickListener(this);
			// Enables pull-up loading, which calls onLoadMore.
			lv.setPullLoadEnable(true);
			// Configures stub, empty-URI and failure images, memory and disc caching, and rounded
			// corners with radius 20.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.pictures_no)
					.showImageForEmptyUri(R.drawable.ic_empty)
					.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
					.cacheOnDisc(true)
					.displayer(new RoundedBitmapDisplayer(20))
					.build();

			// A ListView holds only one item-click listener, so this one replaces the fragment set
			// just above. mapStr is keyed by the adapter position from getView, so the click
			// position is lowered by one before the lookup.
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					startImagePagerActivity(0, mapStr.get(position - 1));

				}
			});
		}
		// While Tools.ref_dis is set, each onCreateView requests the current page and opens
		// LoadingActivity. HandlerAdapter closes that screen once a reply is handled, and a
		// successfully parsed page clears the flag.
		if (Tools.ref_dis) {
			queryDiscover(pageIndex);
			Intent inten = new Intent(getActivity(), LoadingActivity.class);
			inten.putExtra("Activity", "MyInfo");
			startActivity(inten);
		}
		// The kept view may still be attached to the container it was given earlier. Android will
		// not add a view that already has a parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * Hands the URL array and the start index to the pager. Both callers in this class pass index
	 * 0, so the pager always opens on the first picture.
	 */
	private void startImagePagerActivity(int position, String[] array) {
		Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
		intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", array);
		intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", position);
		startActivity(intent);
	}

	ImageLoaderZDY mImageLoader;
	DisplayImageOptions options;

	/**
	 * Builds a form body, for example token=…&nowpage=2&pagenumber=10. The reply goes to this
	 * fragment's onRequestComplete. The log line masks the token.
	 */
	private void queryDiscover(int page) {
		String url = Tools.URL+"Common/Theme?";
		try {
			String json = "token=" + Tools.getSharedPreferences(getActivity())
					+"&nowpage="+page+"&pagenumber="+pagenumber;
			HttpUtils.doPostAsyn(url, json, this);
			System.out.println(url + "token=***"
			+"&nowpage="+page+"&pagenumber="+pagenumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The title bar hides its back button, shows a fixed title, and turns the right button into an
	 * edit icon. That button opens PublishedActivity with request code 998.
	 */
	private void setTitleView(View view) {
		ImageButton ib_back = (ImageButton) view
				.findViewById(R.id.include_title_back_ib);
		TextView tv = (TextView) view.findViewById(R.id.include_title_tv);
		ImageButton ib_right = (ImageButton) view
				.findViewById(R.id.include_title_right_ib);
		ib_back.setVisibility(View.GONE);
		tv.setText("发现");
		ib_right.setVisibility(View.VISIBLE);
		ib_right.setImageResource(R.drawable.icon_discover_edit);

		ib_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						PublishedActivity.class);
				startActivityForResult(intent, 998);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 963 is checked, whatever the request code. It triggers the same delayed
		// reload as a pull-down.
		if (resultCode == 963) {
			onRefresh();
		}
	}

	private void initAdapter() {
		// The adapter wraps list itself rather than a copy, so pages appended later appear after
		// notifyDataSetChanged.
		adapterDis = new DiscoverAdapter(getActivity(), list);
		lv.setAdapter(adapterDis);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Builds one feed row per item and wires that row's praise, comment and picture taps. It is
	 * also the HttpUtils callback for praise and comment posts.
	 */
	class DiscoverAdapter extends BaseAdapter implements HttpUtils.CallBack {
		private ArrayList<ItemDiscover> mList;
		private LayoutInflater mInflater;
		SimpleAdapter adapter;
		List<Map<String, String>> listitem;

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		/**
		 * The nickname on the comment tapped last. The send button stores it as reply_nickname on
		 * a locally added reply.
		 */
		String reName="";
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				list.clear();
				pageIndex = 0;
				queryDiscover(pageIndex);
			}
		};
		/**
		 * Carries the row position in msg.what, so the pager opens on the main looper with
		 * mapStr's URLs for that row.
		 */
		Handler imagehandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				startImagePagerActivity(0, mapStr.get(msg.what));
			}
		};
		public DiscoverAdapter(Context context, ArrayList<ItemDiscover> list) {
			mInflater = LayoutInflater.from(context);
			// Keeps a reference to the fragment's list, so changes made by onRequestComplete show
			// here after a notify.
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions.
			return position;
		}

		/**
		 * Groups one row's views: the avatar, the text fields and a three-by-three picture grid.
		 * The rows of that grid are ll_this1, ll_this2 and ll_this3, and the suffixes "", _1 and
		 * _2 select the row.
		 */
		class ViewHolder {
			ImageView iv;
			TextView tv_name, tv_type, tv_time;
			TextView tv_content;
			ImageView imgmsg;
			ImageView iv_content1, iv_content2, iv_content3, iv_content1_1,
					iv_content2_1, iv_content3_1, iv_content1_2, iv_content2_2,
					iv_content3_2;
			LinearLayout ll_this1, ll_this2, ll_this3;
			
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored. Because of this,
			// each listener below binds to fresh views, and layout values such as the comment list
			// height start from the XML each time.
			final ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_discover, null);
			if (mList.size() != 0) {
				final ItemDiscover item = mList.get(position);
				holder.ll_this1 = (LinearLayout) convertView
						.findViewById(R.id.ll_this1);
				holder.ll_this2 = (LinearLayout) convertView
						.findViewById(R.id.ll_this2);
				holder.ll_this3 = (LinearLayout) convertView
						.findViewById(R.id.ll_this3);
				// Stored in an adapter field, so it always refers to the comment list of the row
				// bound last.
				lv_pinglun=(ListView) convertView.findViewById(R.id.lv_pinglun);
				// Shows the post id, which the send button reads back as the tid of a top-level
				// comment.
				final TextView tv_id=(TextView) convertView.findViewById(R.id.tv_id);
				holder.iv = (ImageView) convertView
						.findViewById(R.id.item_discover_people_iv);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.item_discover_name_tv);
				holder.tv_type = (TextView) convertView
						.findViewById(R.id.item_discover_type_tv);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.item_discover_time_tv);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.item_discover_content_tv);
				final TextView tv_love = (TextView) convertView
						.findViewById(R.id.item_discover_love_tv);
				final TextView tv_msg = (TextView) convertView
						.findViewById(R.id.item_discover_msg_tv);
				final   ImageView imglove = (ImageView) convertView
						.findViewById(R.id.item_discover_love_iv_final);
					holder.imgmsg = (ImageView) convertView
						.findViewById(R.id.item_discover_msg_iv_final);
				final EditText et_send_message=(EditText) convertView.findViewById(R.id.et_send_message);
				final Button btn_send_message=(Button) convertView.findViewById(R.id.btn_send_message);
			// Enables the send button only while the box has text. Emptying it also restores the
			// default hint, and the send handler reads that hint as "no reply target". Clearing
			// the text therefore cancels a pending reply.
			et_send_message.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						if (!et_send_message.getText().toString().equals("")) {
							btn_send_message.setClickable(true);
							btn_send_message.setBackgroundResource(R.drawable.bg_title);
							btn_send_message.setTextColor(getResources().getColor(
									R.color.white));
						} else {
							et_send_message.setHint("我也说一句");
							btn_send_message.setClickable(false);
							btn_send_message.setBackgroundResource(R.drawable.bg_line);
							btn_send_message.setTextColor(getResources().getColor(
									R.color.gray));
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			// Sends only when jiance reports a connection. A reply target present produces a reply
			// inserted after the tapped comment. Otherwise the comment is appended at the end of
			// the post's comments. In both cases the local list is updated before the post goes
			// out.
			btn_send_message.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					if(jiance()){
					// The default hint means the user tapped no comment, so any stale target ids
					// are dropped and the text goes out as a top-level comment.
					if (et_send_message.getHint().toString().equals("我也说一句")) {
						comment_id="";
						comment_rid="";
						comment_currid="";
					}
						if (!et_send_message.getText().toString()
								.equals("")) {
							// Any non-empty id means a comment row was tapped, so this becomes a
							// reply.
							if(!comment_rid.equals("")||!comment_id.equals("")||!comment_currid.equals("")){
							Map<String, String> mapSon = new HashMap<String, String>();
								mapSon.put("maohao", ":");
								mapSon.put("huifu", "回复");
								if(sp.getString("nickname", "")!=null){
								mapSon.put("nickname", sp.getString("nickname", ""));
								}
								mapSon.put("reply_nickname", reName);
								mapSon.put("comment", et_send_message
								.getText().toString());
							// Rebuilds the comment list in order and inserts the new reply after
							// position index, which the comment tap set. Example: with A (nickname
							// X, reply to Y), B (nickname Y, reply to X) and C, and index 0, B
							// continues A's exchange. index moves to 1, B is copied, C does not
							// match, and the reply lands after B.
							List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
						
							for (int i = 0; i < item.getListMap().size(); i++) {
								if (i == index) {
									listMap.add(item.getListMap().get(i));
									// 回复插在被回复的评论之后，同一对话的连续回复则顺延
									if((i+1)==item.getListMap().size()){
										listMap.add(mapSon); 
									}else if(item.getListMap().get(index).get("nickname").equals(item.getListMap().get(i+1).get("reply_nickname"))&&
											item.getListMap().get(index).get("reply_nickname").equals(item.getListMap().get(i+1).get("nickname"))){
										index=index+1;
									}else if(item.getListMap().get(index).get("nickname").equals(item.getListMap().get(i+1).get("nickname"))&&
											item.getListMap().get(index).get("reply_nickname").equals(item.getListMap().get(i+1).get("reply_nickname"))){
										index=index+1;
								}else{
									listMap.add(mapSon);
								}
								} else {
									listMap.add(item.getListMap().get(i));
								}
							}
							// Because getView only parses server comments when the item has no
							// list, this local list survives rebinding.
							item.setListMap(listMap);
							adapterDis.notifyDataSetChanged();
							// Payload is [text, id, rid]. The id is comment_id, the one_id of a
							// tapped reply, when it is set, and otherwise comment_currid, the id
							// of a tapped top-level comment. releaseComment sends these as pid and
							// fid.
							String[] comment;
							if(comment_id.equals("")){
							comment = new String[] {
									et_send_message.getText().toString(),
									comment_currid, comment_rid };
							}else{
								comment = new String[] {
										et_send_message.getText().toString(),
										comment_id, comment_rid };
							}
							// The text is already captured in comment. Clearing the box also fires
							// the watcher, which resets the hint and disables the button.
							et_send_message.setText("");
							// releaseComment reads comment_rid to choose the payload shape, so the
							// target fields are cleared only after it has run.
							releaseComment(comment);
							comment_id="";
							comment_rid="";
							comment_currid="";
							}else{
								Map<String, String> mapSon = new HashMap<String, String>();
								mapSon.put("maohao", ":");
								if(sp.getString("nickname", "")!=null){
								mapSon.put("nickname", sp.getString("nickname", ""));
								}
								mapSon.put("comment", et_send_message.getText().toString());
								item.getListMap().add(mapSon);
								// Only top-level comments raise the shown count, and getMsgNum
								// must hold an integer for the parse to succeed.
								item.setMsgNum((Integer.parseInt(item.getMsgNum())+1)+"");
								adapterDis.notifyDataSetChanged();
								String[] comment=new String[] {
										et_send_message.getText().toString(),
										tv_id.getText().toString()};
								et_send_message.setText("");
								releaseComment(comment);
							}
					}
					}
					}
				});
			// Positions seen for the first time start unpraised, so the get below never returns
			// null.
			if(!mapbool.containsKey(position)){
			mapbool.put(position, false);
			}
			  if(mapbool.get(position)){
			    	imglove.setImageResource(R.drawable.feed_praise_select);
				  }
			// Focuses the input and opens the soft keyboard without changing the hint, so a reply
			// target picked earlier stays active.
			holder.imgmsg.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							et_send_message.requestFocus();
							et_send_message.setFocusable(true);
							et_send_message.setFocusableInTouchMode(true);
							et_send_message.setSelection(et_send_message.getText().length());
							InputMethodManager inputManager = 
								(InputMethodManager) et_send_message.getContext().getSystemService( 
										 Context.INPUT_METHOD_SERVICE); 
									inputManager.showSoftInput(et_send_message, 0);
								}
							});
				
				holder.iv_content1 = (ImageView) convertView
						.findViewById(R.id.item_discover_content1_iv);
				holder.iv_content2 = (ImageView) convertView
						.findViewById(R.id.item_discover_content2_iv);
				holder.iv_content3 = (ImageView) convertView
						.findViewById(R.id.item_discover_content3_iv);

				holder.iv_content1_1 = (ImageView) convertView
						.findViewById(R.id.item_discover_content1_iv_1);
				holder.iv_content2_1 = (ImageView) convertView
						.findViewById(R.id.item_discover_content2_iv_1);
				holder.iv_content3_1 = (ImageView) convertView
						.findViewById(R.id.item_discover_content3_iv_1);

				holder.iv_content1_2 = (ImageView) convertView
						.findViewById(R.id.item_discover_content1_iv_2);
				holder.iv_content2_2 = (ImageView) convertView
						.findViewById(R.id.item_discover_content2_iv_2);
				holder.iv_content3_2 = (ImageView) convertView
						.findViewById(R.id.item_discover_content3_iv_2);
				// A positive self_bool_praise from the server means this user already praised the
				// post.
				if(Integer.parseInt(item.getSelf_bool_praise())>0){
					 imglove.setImageResource(R.drawable.feed_praise_select);
				 }
				imglove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					 if(jiance()){
						 // A praise is sent at most once per item. It goes out only if the server
						 // reports no earlier praise and the item has not yet been praised here. The
						 // item's shifu_love flag is that mark; it outlives the row being rebuilt.
						 if(Integer.parseInt(item.getSelf_bool_praise())<=0&&!item.isShifu_love()){
						item.setShifu_love(true);
						// The count in the view goes up by one. Since shifu_love is now true, a
						// later rebind shows loveNum + 1, which is the same figure.
						tv_love.setText((Integer.parseInt(tv_love.getText()
										.toString()) + 1) + "");
						imglove.setImageResource(R.drawable.feed_praise_select);
						 // Setting focusable to true and then storing isFocusable() records true
						 // in mapbool for this position.
						 imglove.setFocusable(true);
						 praise(item.getId());
						 mapbool.put(position, imglove.isFocusable());
					}
					 }
					}
				});
				// Flattens the item's son JSON into display rows. Each top-level comment becomes a
				// row with currid and blank huifu and reply_nickname, followed by its own replies
				// with huifu, one_id, id and reply_nickname filled. For example, a comment with
				// two replies yields three rows in that order.
				listitem = new ArrayList<Map<String, String>>();
				if (!TextUtils.isEmpty(item.getSon())) {
					try {
						JSONArray array = new JSONArray(item.getSon());
						for (int i = 0; i < array.length(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							JSONObject obj = (JSONObject) array.get(i);
							map.put("maohao", ":");
							map.put("huifu", "");
							map.put("reply_nickname", "");
							map.put("currid", obj.getString("id"));
							map.put("nickname", obj.getString("nickname"));
							map.put("image", obj.getString("image"));
							map.put("rid", obj.getString("rid"));
							map.put("tid", obj.getString("tid"));
							map.put("type", obj.getString("type"));
							// addtime is read as a long number and formatted by DateUtils.
							String begin_time = DateUtils.getDateToString(Long
									.parseLong(obj.getString("addtime")));
							map.put("addtime", begin_time);
							map.put("comment",obj.getString("comment"));
							listitem.add(map);
							// A comment whose son field is not a parsable array loses only its
							// replies. The outer loop keeps going.
							try{
								JSONArray arraySon = new JSONArray(obj.getString("son"));
								if(arraySon.length()>0){
								for(int j=0;j<arraySon.length();j++){
								Map<String, String> mapSon = new HashMap<String, String>();
								JSONObject objSon = (JSONObject) arraySon.get(j);
								mapSon.put("maohao", ":");
								mapSon.put("huifu", "回复");
								mapSon.put("one_id", objSon.getString("one_id"));
								mapSon.put("id", objSon.getString("id"));
								mapSon.put("nickname", objSon.getString("nickname"));
								mapSon.put("reply_nickname", objSon.getString("reply_nickname"));
								mapSon.put("rid", objSon.getString("rid"));
								mapSon.put("type", objSon.getString("one_type"));
								String begin_time_Son = DateUtils.getDateToString(Long
										.parseLong(objSon.getString("addtime")));
								mapSon.put("addtime", begin_time_Son);
								mapSon.put("comment",objSon.getString("comment"));
								listitem.add(mapSon);
								}
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Server comments are parsed on every bind but used only the first time. After
					// that the item keeps its own list, including comments added locally.
					if(item.getListMap()==null){
					item.setListMap(listitem);
					}
				}
				// rid, one_id and currid are bound to views as well as the visible text, so the
				// comment tap handler can read the ids back from the tapped row.
				adapter = new SimpleAdapter(getActivity(), item.getListMap(),
						R.layout.item_pinglun, 
						new String[] {"nickname" ,"comment","maohao","huifu","reply_nickname","rid","one_id","currid"},
						new int[] { R.id.tv_pinglun_user,R.id.tv_pinglun_huifu_content,R.id.tv_pinglun_maohao,
						R.id.tv_pinglun_huifu,R.id.tv_pinglun_beiuser,R.id.tv_pinglun_rid,R.id.tv_pinglun_id,R.id.tv_pinglun_currid });
				lv_pinglun.setAdapter(adapter);
				// The XML height is taken as one comment's height and multiplied by the count. For
				// example, 40 px and 3 comments give 120 px. Because the row is freshly inflated,
				// the product never compounds.
				lv_pinglun.getLayoutParams().height = lv_pinglun
						.getLayoutParams().height * item.getListMap().size();
				// Tapping a comment first clears the target ids. Tapping one's own comment, which
				// matches the saved nickname, leaves them empty. Tapping another user's comment
				// records that comment's ids and sets a non-default hint, so the send handler
				// treats the next text as a reply.
				lv_pinglun.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int itemPosition, long id) {
						index=itemPosition;
						comment_id="";
						comment_rid="";
						comment_currid="";
							TextView tv_username=(TextView) v.findViewById(R.id.tv_pinglun_user);
							if(!tv_username.getText().toString().equals(Tools.getSharedPreferencesNickName(getActivity()))){
							reName=tv_username.getText().toString();
							TextView tv_id=(TextView) v.findViewById(R.id.tv_pinglun_id);
							TextView tv_rid=(TextView) v.findViewById(R.id.tv_pinglun_rid);
							TextView tv_currid=(TextView) v.findViewById(R.id.tv_pinglun_currid);
							
							comment_id=tv_id.getText().toString();
							comment_rid=tv_rid.getText().toString();
							comment_currid=tv_currid.getText().toString();
							
								System.out.println("one_id"+comment_id+"fid:"+comment_rid+"pid:"+comment_currid);
							
							et_send_message.setHint("回复"+tv_username.getText().toString()+":");
							et_send_message.requestFocus();
							et_send_message.setFocusable(true);
							et_send_message.setFocusableInTouchMode(true);
							et_send_message.setSelection(et_send_message.getText().length());
							InputMethodManager inputManager = 
								(InputMethodManager) et_send_message.getContext().getSystemService( 
										 Context.INPUT_METHOD_SERVICE); 
									inputManager.showSoftInput(et_send_message, 0);
							}
					}
				});
				// A placeholder shows until the avatar at Tools.URLCON plus the image path
				// arrives.
				holder.iv.setImageResource(R.drawable.pictures_no);
				mImageLoader.loadImage(Tools.URLCON+item.getImage(),holder.iv, true);
				
				// photo holds comma-separated relative paths, and each is prefixed with
				// Tools.URLIMG. For example, "a.jpg,b.jpg" gives two full URLs. An empty field
				// gives an empty array.
				if (!item.getUrl().equals("")) {
					imageUrls = item.getUrl().split(",");
					System.out.println(imageUrls.length);
					for (int i = 0; i < imageUrls.length; i++) {
					imageUrls[i]=Tools.URLIMG+imageUrls[i];
					}
				} else {
					imageUrls = new String[0];
				}
				mapStr.put(position, imageUrls);
				tv_id.setText(item.getId());
				holder.tv_name.setText(item.getName());
				holder.tv_type.setText(item.getType());
				holder.tv_time.setText(item.getTime());
				holder.tv_content.setText(item.getContent());
				// A blank post text hides the text view entirely.
				if(item.getContent().trim().equals("")){
				holder.tv_content.setVisibility(View.GONE);
				}
				// All three picture rows open the pager for this row at the first picture, going
				// through imagehandler with the row position.
				holder.ll_this3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						imagehandler.sendEmptyMessage(position);
					}
				});
				holder.ll_this2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						imagehandler.sendEmptyMessage(position);
					}
				});
				holder.ll_this1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						imagehandler.sendEmptyMessage(position);
					}
				});
				// 图片显示
				if(imageUrls.length < 9){
					holder.iv_content3_2.setVisibility(View.GONE);
				}
				if(imageUrls.length < 8){
					holder.iv_content2_2.setVisibility(View.GONE);
				}
				if (imageUrls.length < 7) {
					holder.ll_this3.setVisibility(View.GONE);
					holder.iv_content1_2.setVisibility(View.GONE);
				}
				if(imageUrls.length < 6){
					holder.iv_content3_1.setVisibility(View.GONE);
				}
				if(imageUrls.length < 5){
					holder.iv_content2_1.setVisibility(View.GONE);
				}
				if (imageUrls.length < 4) {
					holder.ll_this2.setVisibility(View.GONE);
					holder.iv_content1_1.setVisibility(View.GONE);
				}
				if (imageUrls.length < 3) {
					holder.iv_content3.setVisibility(View.GONE);
				}

				if (imageUrls.length < 2) {
					holder.iv_content2.setVisibility(View.GONE);
				}

				if (imageUrls.length < 1) {
					holder.ll_this1.setVisibility(View.GONE);
					holder.iv_content1.setVisibility(View.GONE);
				}

				// Each visible cell gets a placeholder and then loads its URL by slot.
				if (imageUrls.length > 0) {
					holder.iv_content1.setImageResource(R.drawable.pictures_no);
					mImageLoader.loadImage(imageUrls[0],holder.iv_content1, true);
				}
				if (imageUrls.length > 1) {
					holder.iv_content2.setImageResource(R.drawable.pictures_no);
					mImageLoader.loadImage(imageUrls[1],holder.iv_content2, true);
				}
				if (imageUrls.length > 2) {
					holder.iv_content3.setImageResource(R.drawable.pictures_no);
					mImageLoader.loadImage(imageUrls[2],holder.iv_content3, true);
				}
				if (imageUrls.length > 3) {
					holder.iv_content1_1.setImageResource(R.drawable.pictures_no);
					mImageLoader.loadImage(imageUrls[3],holder.iv_content1_1, true);
				}
				if (imageUrls.length > 4) {
					holder.iv_content2_1.setImageResource(R.drawable.pictures_no);
					mImageLoader.loadImage(imageUrls[4],holder.iv_content2_1, true);
				}
				if (imageUrls.length > 5) {
					holder.iv_content3_1.setImageResource(R.drawable.pictures_no);
					mImageLoader.loadImage(imageUrls[5],holder.iv_content3_1, true);
				}
				if (imageUrls.length > 6) {
					holder.iv_content1_2.setImageResource(R.drawable.pictures_no);
					mImageLoader.loadImage(imageUrls[6],holder.iv_content1_2, true);
				}
				if (imageUrls.length > 7) {
					holder.iv_content2_2.setImageResource(R.drawable.pictures_no);
					mImageLoader.loadImage(imageUrls[7],holder.iv_content2_2, true);
				}
				if (imageUrls.length > 8) {
					holder.iv_content3_2.setImageResource(R.drawable.pictures_no);
					mImageLoader.loadImage(imageUrls[8],holder.iv_content3_2, true);
				}
				// An item praised in this session shows the server count plus one, matching the
				// increment made at tap time.
				if (item.isShifu_love()) {
					tv_love.setText((Integer.parseInt(item.getLoveNum()) + 1) + "");
				} else {
					tv_love.setText(item.getLoveNum() + "");
				}
				tv_msg.setText(item.getMsgNum() + "");
			}
			return convertView;
		}

		/**
		 * Posts the token and the post id. The reply comes to the adapter's own onRequestComplete.
		 */
		private void praise(String tid){
			String url=Tools.URL+"Common/Praise?";
			try {
				String json = "token=" + Tools.getSharedPreferences(getActivity())
						+"&tid="+tid;
				HttpUtils.doPostAsyn(url, json, this);
				System.out.println(url + "token=***"
				+"&tid="+tid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * The reply target. comment_id takes a reply's one_id, comment_currid takes a top-level
		 * comment's id, and comment_rid takes the rid. All three are shared by every row, because
		 * they belong to the adapter.
		 */
		String comment_id="";
		String comment_rid="";
		String comment_currid="";
        ListView lv_pinglun;
		/**
		 * Position in the tapped row's comment list after which a new reply is inserted.
		 */
		int index=0;
		/**
		 * Builds the data object by hand, with JSONObject.quote escaping each value. Without rid
		 * it sends {"comment","tid"}, and with rid it sends {"comment","pid","fid"}. For example,
		 * ["hi","12"] becomes token=…&data={"comment":"hi","tid":"12"}.
		 */
		private void releaseComment(String[] objs){
			String url=Tools.URL+"Common/releaseComment?";
			try {
                String info="";
                if(comment_rid.equals("")){
                    info+="\"comment\":"+JSONObject.quote(objs[0])+",";
                    info+="\"tid\":"+JSONObject.quote(objs[1]);
                }else{
                    info+="\"comment\":"+JSONObject.quote(objs[0])+",";
                    info+="\"pid\":"+JSONObject.quote(objs[1])+",";
                    info+="\"fid\":"+JSONObject.quote(objs[2]);
                }
				String json ="&data={"+info+"}";
				HttpUtils.doPostAsyn(url,"token=" + Tools.getSharedPreferences(getActivity())
						+json, this);
				System.out.println(url+"token=***"
						+json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onRequestComplete(String result) {
			if(result.equals("[]")) {
			}else if(result.equals("1063")){
			}else if(result.equals("1064")){
				}
		}
	}

	/**
	 * Message 1 fetches the page at pageIndex, while 0 only ends the gesture. Both stop the list's
	 * refresh and load indicators and the swipe spinner as soon as the message is handled, before
	 * any reply arrives.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0: {
				break;
			}
			case 1: {
				queryDiscover(pageIndex);
			}
				break;
			}

			stopRefresh();
			stopLoadMore();
            mSwipeLayout.setRefreshing(false);
		}
	};

	@Override
	public void onRefresh() {
		// The network check runs off the main thread. With no connection, message 0 comes after
		// two seconds. Otherwise the refresh flag is set, the page goes back to 0, and message 1
		// comes after two seconds.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!Tools.mobNetInfo.isConnected()
                        && !Tools.wifiNetInfo.isConnected()) {
					mHandler.sendEmptyMessageDelayed(0, 2000);
				} else if (Tools.mobNetInfo.getState() != NetworkInfo.State.CONNECTED
                        && Tools.wifiNetInfo.getState() != NetworkInfo.State.CONNECTED) {
					mHandler.sendEmptyMessageDelayed(0, 2000);
				} else {
					b_refor_upd = true;
					pageIndex = 0;
					mHandler.sendEmptyMessageDelayed(1, 2000);
				}
			}
		}).start();
	}

	@Override
	public void onLoadMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!Tools.mobNetInfo.isConnected()
                        && !Tools.wifiNetInfo.isConnected()) {
					mHandler.sendEmptyMessageDelayed(0, 1500);
				} else if (Tools.mobNetInfo.getState() != NetworkInfo.State.CONNECTED
                        && Tools.wifiNetInfo.getState() != NetworkInfo.State.CONNECTED) {
					mHandler.sendEmptyMessageDelayed(0, 1500);
				} else {
					// An empty list asks for page 0 again instead of skipping ahead.
					if(list.size()>0){
					pageIndex++;
					}
					mHandler.sendEmptyMessageDelayed(1, 1500);
				}
			}
		}).start();
	}

	/**
	 * Stops only an active load, and stopRefresh likewise stops only an active refresh.
	 */
	private void stopLoadMore() {
		if (lv.getPullLoading()) {
			lv.stopLoadMore();
		}
	}

	private void stopRefresh() {
		if (lv.getPullRefreshing()) {
			lv.stopRefresh();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking for analytics starts here and ends in onPause.
		MobclickAgent.onPageStart("DiscoverFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DiscoverFragment");
	}
	/**
	 * Closes the loading screen, redraws the list, and clears the fade-in record so images fade in
	 * again. Its looper belongs to whichever thread created the fragment.
	 */
	private Handler HandlerAdapter = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingActivity.getInstance().closeA();
			adapterDis.notifyDataSetChanged();
			AnimateFirstDisplayListener.displayedImages.clear();
		}
	};
	/**
	 * Appends one page of feed items. A refresh clears the list only here, so the old rows stay
	 * visible until the new page arrives. Screen updates are posted through handlers instead of
	 * being done here. The reply comes on HttpUtils's thread; list is the adapter's data, so the
	 * page is taken in on the main thread.
	 */
	@Override
	public void onRequestComplete(final String result) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			HandlerAdapter.post(new Runnable() {
				public void run() {
					onRequestComplete(result);
				}
			});
			return;
		}
		if (b_refor_upd) {
			b_refor_upd = false;
			list.clear();
			// Hearts are remembered by position, so they go with the old rows.
			mapbool.clear();
		}
		// "[]" means there are no more pages. A toast is shown, the loading screen closes, and
		// Tools.ref_dis stays set.
		if (result.equals("[]")) {
			handlerToast.sendEmptyMessage(17);
			HandlerAdapter.sendEmptyMessage(17);
		} else {
			try {
				// Items are collected in listtemp first, so a bad field anywhere in the page drops
				// the whole page. type "2" and "3" map to fixed labels, and any other value gets a
				// default label.
				JSONArray array=new JSONArray(result);
				ArrayList<ItemDiscover> listtemp=new ArrayList<ItemDiscover>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj=(JSONObject) array.get(i);
					ItemDiscover item=new ItemDiscover();
					item.setUrl(obj.getString("photo"));
					item.setId(obj.getString("id"));
					item.setName(obj.getString("nickname"));
					item.setImage(obj.getString("image"));
					String begin_time = DateUtils.getDateToString(Long
							.parseLong(obj.getString("addtime")));
					if(obj.getString("type").equals("2")){
						item.setType("老师");
					}else if(obj.getString("type").equals("3")){
						item.setType("家长");
					}else{
						item.setType("无名大侠");
					}
					item.setSon(obj.getString("son"));
					item.setTime(begin_time);
					item.setSelf_bool_praise(obj.getString("self_bool_praise"));
					item.setContent(obj.getString("theme"));
					item.setLoveNum(obj.getString("praise"));
					item.setMsgNum(obj.getString("num"));
					listtemp.add(item);
				}
				// Appended to both lists only when the page held items.
				if(listtemp.size()>0){
					list.addAll(listtemp);
					listBeiFen.addAll(listtemp);
				}
				HandlerAdapter.sendEmptyMessage(17);
				// Only a page that parsed successfully clears the flag that makes onCreateView
				// reload and show the loading screen.
				Tools.ref_dis=false;
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse failure still closes the loading screen and redraws the list, but
				// Tools.ref_dis stays set.
				HandlerAdapter.sendEmptyMessage(17);
			}

		}
	}

/**
 * Shows the "no more data" toast for the empty-page reply.
 */
private Handler handlerToast = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
		}
	};
/**
 * True when either mobile or Wi-Fi reports CONNECTED. Praising and sending comments check it
 * first.
 */
public boolean jiance(){
	return Tools.mobNetInfo.getState() == NetworkInfo.State.CONNECTED
			|| Tools.wifiNetInfo.getState() == NetworkInfo.State.CONNECTED;
}
@Override
public void onDestroy() {
	super.onDestroy();
	System.out.println("销毁了");
}

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading. The static
	 * synchronized list records shown URIs for all instances, and HandlerAdapter clears it after
	 * each page.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		final static List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap skips the fade and is not recorded, so a later successful load still
			// fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
