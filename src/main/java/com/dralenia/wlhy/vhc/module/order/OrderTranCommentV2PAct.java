/*
 * Lets the user rate the platform on an order and shows the shipper's ratings, using order details
 * from the intent extras and rating criteria from the stored comment configuration. initData fills
 * the order summary, waits for the configuration, builds v2pList with one unrated entry per V2P
 * criterion, then requests the order's existing comments. Each request runs through
 * RequestCallback, whose flag routes the returned data to handlerMsg. A successful submit or reply
 * re-requests the comments so the screen redraws. Editable rating rows write the chosen option
 * back into the shared v2pList entries, which the comment button then validates and sends.
 */
package com.dralenia.wlhy.vhc.module.order;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.request.CommentCfgRequest;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.util.GsonUtils;
import com.dralenia.wlhy.vhc.common.util.IActivityManager;
import com.dralenia.wlhy.vhc.common.util.StringUtil;
import com.dralenia.wlhy.vhc.common.widget.MyRatingBar;
import com.dralenia.wlhy.vhc.engine.BaseInfoManager;
import com.dralenia.wlhy.vhc.engine.MappingManager;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.LateOrder;
import com.dralenia.wlhy.vhc.entity.OrderComments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderTranCommentV2PAct extends BaseActivity {

	private View iv_goods;
	private TextView tv_from, tv_to, tv_type, tv_status, tv_des;
	private ImageView iv_red;

	private TextView  tv_runorder_no;
	private ImageView tv_title_bar_cancel;
	private TextView tv_title_bar_title;
	private TextView tv_order_no, tv_time;

	private View layout_v2p;

	private View layout_p2v;
	private TextView tv_p2v_cxt,tv_p2v_rep,tv_p2v_score,tv_p2v_comment;
	private EditText ed_comment;
	private EditText ed_reply;
	private LinearLayout goods_comment_layout;
	private MyRatingBar  mrb_p2v;

    private LinearLayout comment_container;
	 
	private Button btn_reply,btn_comment;
	private TextView tv_v2p_rep,tv_v2p_comment;
	private PopupWindow popupWindow;
	
	private View scl_content;
	private View in_order_tran;
	
	private TextView order_location;
	/**
	 * Flags passed to RequestCallback so handlerMsg knows which request a response belongs to.
	 */
	private final int GETORDERCOMMENT=0;
	private final int VHCCOMMENT=1;
	private final int VHCREPLY=2;
	private final int COMMENTCFG=3;
	/**
	 * Set only from the extras in setTran; when null the summary stays empty and initOrderComment
	 * sends no request.
	 */
	private LateOrder mLateOrder;
	private int shipper_id;
	private String tihuo_time;
	
	/**
	 * Assigned in initCommentData once the configuration has loaded; the V2P map's keys are
	 * criterion names and each value lists the selectable options for that criterion.
	 */
	private CommentCfgRequest.CommentCfgs commentCfgs;
	@Override
	public void onClick(View v) {
		// Taps for which ClickUtils.isFastClick returns true are ignored before any action runs.
		if (ClickUtils.isFastClick()) return;
		switch (v.getId()) {

		case R.id.btn_reply:
			String reply = ed_reply.getText().toString();
            // The reply is sent only when non-empty; on success handlerMsg reloads the comments.
            if(!TextUtils.isEmpty(reply)){
				Map<String, Object> params = new HashMap<>();
            	params.put("order_id",mLateOrder.getId());
            	params.put("reply",reply);
            	HttpServices.execute(this,new RequestCallback(VHCREPLY),HttpClient.getService(ApiService.class).vhcReply(params));
			}else {
				showToastShort("回复内容不能为空");
			}
			break;
		case R.id.btn_comment:
			boolean isEmpty=false;
			String scoreIds="";
			// Every criterion must carry a non-zero score, which only a rating change sets; an
			// empty v2pList passes this check.
			for (OrderComments.OrderComment orderComment : v2pList) {
				if(orderComment.getScore()==0){
					isEmpty=true;
				}
			}

			if(isEmpty){
				showToastShort("平台评分不能为空");
			}else{
				for (OrderComments.OrderComment orderComment : v2pList) {
					scoreIds+=orderComment.getId()+",";
				}
				// Drops the trailing comma, so ids 3 and 7 become "3,7". Without criteria (no
				// config stored) the ids stay empty and the server decides.
				if(scoreIds.length()>0){
					scoreIds=scoreIds.substring(0,scoreIds.length()-1);
				}
				String cmt = ed_comment.getText().toString();
				Map<String, Object> params = new HashMap<>();
				params.put("order_id",mLateOrder.getId());
				params.put("scoreIds",scoreIds);
				params.put("cmt",cmt);
				// Sends the user's name when set, otherwise the driver name.
				params.put("username",myuser.getUserInfo().getName()==null?myuser.getUserInfo().getDriver_name():myuser.getUserInfo().getName());
				HttpServices.execute(this,new RequestCallback(VHCCOMMENT),HttpClient.getService(ApiService.class).cmtV2P(params));
			}

			break;
		case R.id.iv_title_bar_cancel:
			iActManage.finishActivity(this);
			break;

		}

	}

	@Override
	public void initUI() {
        // ADJUST_PAN makes the soft keyboard shift the window instead of resizing it, so the
        // focused input stays visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initTranView();
		scl_content = findViewById(R.id.scl_content);
		// The content stays hidden until the first successful response, when
		// RequestCallback.onNext shows it.
		scl_content.setVisibility(View.GONE);
		
		//订单编号
		tv_runorder_no = (TextView) this.findViewById(R.id.tv_runorder_no);
		
		tv_title_bar_title = (TextView) this
				.findViewById(R.id.tv_title_bar_title);

		tv_title_bar_cancel = (ImageView) this
				.findViewById(R.id.iv_title_bar_cancel);

		
		tv_title_bar_title.setText("评价平台");

		tv_title_bar_cancel.setOnClickListener(this);

        order_location = (TextView) findViewById(R.id.order_location);
		tv_time = (TextView) findViewById(R.id.tv_time);

		btn_comment = (Button) findViewById(R.id.btn_comment);
		btn_comment.setOnClickListener(this);
		btn_reply = (Button) findViewById(R.id.btn_reply);
		btn_reply.setOnClickListener(this);
		
		ed_comment = (EditText) findViewById(R.id.ed_comment);
		// 平台评价
        mrb_p2v = (MyRatingBar) findViewById(R.id.mrb_p2v);
		ed_reply = (EditText) findViewById(R.id.ed_reply);
        layout_v2p = findViewById(R.id.layout_v2p);
		tv_v2p_rep = (TextView) findViewById(R.id.tv_v2p_rep);
		tv_v2p_comment = (TextView) findViewById(R.id.tv_v2p_comment);
		comment_container = (LinearLayout)findViewById(R.id.comment_container);
		
		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		// 货主评价layout
		goods_comment_layout = (LinearLayout) findViewById(R.id.goods_comment_layout);


		// commentCfgs is only assigned in initCommentData, so while it is null the bar keeps its
		// default star count.
		if (commentCfgs != null) {
			mrb_p2v.setStarCount(commentCfgs.getP2V().size());
		}
		// The platform-side bar only displays a rating and takes no taps.
		mrb_p2v.setClickable(false);

		layout_p2v = findViewById(R.id.layout_p2v);
		
		// 评价信息
		tv_p2v_cxt = (TextView) findViewById(R.id.tv_p2v_cxt);
		tv_p2v_rep = (TextView) findViewById(R.id.tv_p2v_rep);
		tv_p2v_score = (TextView) findViewById(R.id.tv_p2v_score);

		tv_p2v_comment = (TextView) findViewById(R.id.tv_p2v_comment);

	}


	/**
	 * Inflates one criterion row bound to orderComment; isComment true means the score is already
	 * submitted, so the bar is read-only. The listener changes the passed object itself, which for
	 * editable rows is an element of v2pList, so btn_comment later reads the chosen ids and scores
	 * from it.
	 */
	private void addView(final OrderComments.OrderComment orderComment, boolean isComment) {
		View rootView = View.inflate(this,R.layout.add_comment_item,null);
		final TextView name = (TextView) rootView.findViewById(R.id.tv_v2s_name);
		final MyRatingBar mrb = (MyRatingBar)rootView.findViewById(R.id.mrb_v2s);
		final TextView score = (TextView) rootView.findViewById(R.id.mrb_v2s_score);
		name.setText(orderComment.getName()+"：");
		score.setText(orderComment.getScore()+"分");
		mrb.setStar(orderComment.getScore());
		//已评价时只读不可点击
		mrb.setClickable(!isComment);
		mrb.setOnRatingChangeListener(new MyRatingBar.OnRatingChangeListener() {
			@Override
			public void onRatingChange(View view, int ratingCount) {
				score.setText(mrb.getStar()+"分");
				// ratingCount indexes the criterion's option list in the configuration. For
				// example, ratingCount 2 takes the third option: its name is shown in the popup,
				// and its id and score replace those on orderComment. The lookup key is the row's
				// name, so it must match a V2P key.
				if (ratingCount >= 0 && commentCfgs != null && commentCfgs.getV2P() != null) {
					List<CommentCfgRequest.CommentCfg> v2pCfgs = commentCfgs.getV2P().get(orderComment.getName());

					if (v2pCfgs != null && v2pCfgs.size() > 0) {
						showPopUp(view,v2pCfgs.get(ratingCount).getName());
						orderComment.setId(v2pCfgs.get(ratingCount).getId());
						orderComment.setScore(v2pCfgs.get(ratingCount).getScore());
					}
				}
			}
		});

		comment_container.addView(rootView);
	}



	/**
	 * Shows popString in a small gray box just below view; the instance is kept in popupWindow so
	 * the handler can dismiss it.
	 */
	private void showPopUp(final View view, String popString) {
		LinearLayout rootView = new LinearLayout(this);
        rootView.setBackgroundColor(Color.GRAY);

        TextView textView = new TextView(this);
		textView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setPadding(20,10,20,10);
		textView.setText(popString);
		textView.setTextColor(Color.WHITE);
		rootView.addView(textView);
		// 创建一个PopuWidow对象
		popupWindow = new PopupWindow(rootView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(null);
		int[] locations = new int[2];  
		view.getLocationOnScreen(locations);
		popupWindow.showAsDropDown(view, 0,10);
		
		// After 500 ms the handler closes the popup. It ignores the message code and dismisses
		// whatever popupWindow holds at that moment.
		handler.sendEmptyMessageDelayed(1, 500);
	}

	/**
	 * Holds one entry per V2P criterion, filled by initCommentData. Rows built from it are
	 * editable, and their rating listeners update these same entries.
	 */
	List<OrderComments.OrderComment> v2pList=new ArrayList<>();

	// 延时关闭提示弹窗
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			popupWindow.dismiss();
		};
	};

	/**
	 * Looks up the views inside the included order summary layout; setTran writes to them, so this
	 * must run before it.
	 */
	public void initTranView(){
		
		in_order_tran = findViewById(R.id.in_order_tran);
		iv_goods = in_order_tran.findViewById(R.id.iv_goods);
		tv_from = (TextView) in_order_tran.findViewById(R.id.tv_from);
		tv_to = (TextView) in_order_tran.findViewById(R.id.tv_to);
		tv_type = (TextView) in_order_tran.findViewById(R.id.tv_type);
		tv_status = (TextView) in_order_tran.findViewById(R.id.tv_status);
		tv_des = (TextView) in_order_tran.findViewById(R.id.tv_des);
		iv_red = (ImageView) in_order_tran.findViewById(R.id.iv_red);
	}

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_comment_v2p);
	}

	@Override
	public void initData() {
		Bundle extras = getIntent().getExtras();
		setTran(extras);
		// 评价项按服务器的评价配置列出，先取配置
		BaseInfoManager.loadCommentCfg(this, new Runnable() {
			@Override
			public void run() {
				initCommentData();
				initOrderComment();
			}
		});

	}

	private void initCommentData(){
		commentCfgs= BaseInfoManager.getCommentCfg(this);
		if(commentCfgs!=null) {

			// Each key of the V2P map becomes one criterion with id 0 and score 0, the unrated
			// state that btn_comment refuses to submit.
			for (Map.Entry<String, List<CommentCfgRequest.CommentCfg>> cfg : commentCfgs.getV2P().entrySet()) {
				OrderComments.OrderComment orderComment = new OrderComments.OrderComment();
				orderComment.setId(0);
				orderComment.setScore(0);
				orderComment.setName(cfg.getKey());
				v2pList.add(orderComment);
			}
		}
	}

	/**
	 * Requests the order's existing comments for shipper_id; the response reaches handlerMsg as
	 * GETORDERCOMMENT. It is also called after a successful submit or reply to redraw the screen.
	 */
	private void initOrderComment(){
		if(mLateOrder!=null){
			Map<String, Object> params = new HashMap<>();
			params.put("order_id",mLateOrder.getId());
			params.put("shipper_id",shipper_id);
			HttpServices.execute(this,new RequestCallback(GETORDERCOMMENT),HttpClient.getService(ApiService.class).getOrderComment(params));
		}
	}


	/**
	 * Reads the order, shipper_id and tihuo_time from the extras and fills the summary views;
	 * Bundle.getInt gives 0 when shipper_id is absent.
	 */
	private void setTran(Bundle extras){
		if(extras!=null){
			mLateOrder = (LateOrder) extras.getSerializable(LateOrder.class.getSimpleName());
			shipper_id=extras.getInt("shipper_id");
		    tihuo_time = extras.getString("tihuo_time");
			if(mLateOrder!=null){
                tv_runorder_no.setText(mLateOrder.getNo());
				tv_from.setText(mLateOrder.getFromcity());
				tv_to.setText(mLateOrder.getTocity());
				
				// The two ints go to TextView.setText(int), which treats them as string resource
				// ids.
				int[] order_state = MappingManager.getOrderState(mLateOrder.getStatus());
				tv_status.setText(order_state[0]);
				tv_des.setText(order_state[1]);


				order_location.setText(mLateOrder.getMileage());
				tv_order_no.setText(mLateOrder.getNo());
				tv_time.setText(tihuo_time);
				// Orders with ord_mode 5 or 15, or with no goods type, hide the type label.
				if(mLateOrder.getOrd_mode()==5||mLateOrder.getOrd_mode()==15||mLateOrder.getGoostype() == null){
					tv_type.setVisibility(View.GONE);
				}else{
					tv_type.setText(mLateOrder.getGoostype());
					tv_type.setVisibility(View.VISIBLE);
				}
			}else{
				// Without an order the content stays hidden, and initOrderComment later sends
				// nothing.
				scl_content.setVisibility(View.GONE);
				showToastShort(getString(R.string.net_timeout_error));
			}
		}

	}


	private void handlerMsg(String msg, int flag){
		switch (flag) {
			case GETORDERCOMMENT:
				// An empty body is drawn as no stored comment, which shows editable rows from
				// v2pList; setP2V is skipped.
				if(StringUtil.isNull(msg)){
					setV2P(null);
				}else{
					OrderComments orderComments = GsonUtils.fromJson(msg, OrderComments.class);
					if(orderComments != null){
						setV2P(orderComments);
						setP2V(orderComments);
					}
				}

				break;
			case VHCCOMMENT:
				// The data is the text of a boolean. Only "true" in any case counts as success;
				// null or any other value does nothing.
				if(Boolean.parseBoolean(msg)){
					initOrderComment();
					showToastShort("提交成功");
				}
				break;
			case VHCREPLY:
				if(Boolean.parseBoolean(msg)){
					initOrderComment();
					showToastShort("回复成功");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Draws stored V2P comments as read-only rows or, when there are none, editable rows from
	 * v2pList. flag records which case applied and decides the state of the comment box and
	 * button.
	 */
	private void setV2P(OrderComments orderComments) {
		List<OrderComments.OrderComment> v2P = orderComments == null ? null : orderComments.getV2P();
		int flag=0;
		// Clearing first stops a redraw after each reload from stacking duplicate rows.
		if(comment_container.getChildCount()>0){
			comment_container.removeAllViews();
		}
		if( v2P != null && v2P.size()>0){
			for (OrderComments.OrderComment orderComment : v2P) {
				addView(orderComment,true);
			}
			flag=1;
		}else{
			for (OrderComments.OrderComment orderComment : v2pList) {
				addView(orderComment,false);
			}
		}

		//未评论
		if(flag==0){
			layout_v2p.setVisibility(View.VISIBLE);
			ed_comment.setEnabled(true);
			btn_comment.setEnabled(true);
			btn_comment.setText("发表评论");
		}else{ //已评论
			layout_v2p.setVisibility(View.VISIBLE);
			ed_comment.setEnabled(false);
			btn_comment.setEnabled(false);
			ed_comment.setVisibility(View.GONE);
			btn_comment.setText("已评论");
			// orderComments is non-null here, because flag is 1 only when its V2P list had
			// entries.
			if(!TextUtils.isEmpty(orderComments.getV2P_COMMENT())){
				tv_v2p_comment.setVisibility(View.VISIBLE);
				tv_v2p_comment.setText(getString(R.string.comment_v2p_text, orderComments.getV2P_COMMENT()));
			}else{
				tv_v2p_comment.setVisibility(View.GONE);
			}

			if(!TextUtils.isEmpty(orderComments.getV2P_REP())){
				tv_v2p_rep.setVisibility(View.VISIBLE);
				tv_v2p_rep.setText(getString(R.string.comment_v2p_rep_text, orderComments.getV2P_REP()));
			}else{
				tv_v2p_rep.setVisibility(View.GONE);
			}

		}
	}
	
	/**
	 * Draws the S2V ratings as read-only rows and shows the S2V text comment when present; it is
	 * called only with a parsed, non-null response.
	 */
	private void setP2V(OrderComments orderComments) {
		List<OrderComments.OrderComment> s2V = orderComments.getS2V();


		if(goods_comment_layout.getChildCount()>0){
			goods_comment_layout.removeAllViews();
		}
		LayoutInflater inflater = getLayoutInflater();
		for (OrderComments.OrderComment orderComment : s2V) {
			View rootView = inflater.inflate(R.layout.goods_comment, null);
			TextView comment_txt = (TextView) rootView.findViewById(R.id.goods_comment_txt);
			MyRatingBar goods_mrb = (MyRatingBar) rootView.findViewById(R.id.goods_comment_rat);
			TextView goods_comment_score = (TextView) rootView.findViewById(R.id.goods_comment_ratetxt);
			comment_txt.setText(orderComment.getName() + "：");
			goods_mrb.setStar(orderComment.getScore());
			goods_comment_score.setText(orderComment.getScore() + "分");
			goods_comment_layout.addView(rootView);
		}
		if(!TextUtils.isEmpty(orderComments.getS2V_COMMENT())){
			tv_p2v_comment.setVisibility(View.VISIBLE);
			tv_p2v_comment.setText(getString(R.string.comment_p2v_text, orderComments.getS2V_COMMENT()));
		}else{
			tv_p2v_comment.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the 1-based position of the option whose name equals name, or 0 when none matches;
	 * for options A, B, C and name B it returns 2.
	 */
	private int getStar(String name,List<CommentCfgRequest.CommentCfg> v2pCfgList){
		for (int i=0;i<v2pCfgList.size();i++) {
			CommentCfgRequest.CommentCfg comment=v2pCfgList.get(i);
			if(name.equals(comment.getName())){
				return i+1;
			}
		}
		return 0;
	}

	/**
	 * Links one request to the screen: a loading dialog shows while it runs, and a successful
	 * response's data goes to handlerMsg with the flag given at construction.
	 */
	class RequestCallback implements CommCallBack<Map<String, Object>> {
		private int flag;

		private RequestCallback(int flag) {
			this.flag = flag;
		}

		@Override
		public void onStart() {
			popDialog.show(IActivityManager.getCurrentAct());
		}

		@Override
		public void onNext(Map<String, Object> response) {

			BaseResponse baseResponse = new BaseResponse(response);
			// A failed response only shows the server message; content visibility and form state
			// stay as they were.
			if(baseResponse.success){
				scl_content.setVisibility(View.VISIBLE);
				handlerMsg(baseResponse.getData(), flag);
			}else{
				showToastShort(baseResponse.msg);
			}
		}

		@Override
		public void onCompleted() {
			popDialog.hide();
		}
	}
}
