/*
 * Shows four photo galleries for one order, fills them from the server's stored pictures, and lets
 * the user add, replace or delete pictures before sending them. Each gallery list ends with an
 * add-more placeholder item; a grid click records the gallery type and slot, and onActivityResult
 * writes the captured or picked path into that slot. Sending walks the four lists in order through
 * a chain of Handlers, uploading each pending picture one at a time and collecting the returned
 * file guids. The last handler posts all guid lists to the server in one request. Upload progress
 * and network speed reach the progress dialog as mHandler messages.
 */
package com.dralenia.wlhy.vhc.module.order;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ActivitysUtil;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.util.L;
import com.dralenia.wlhy.vhc.common.widget.GalleryDialog;
import com.dralenia.wlhy.vhc.common.widget.PictureButton;
import com.dralenia.wlhy.vhc.common.widget.dialog.ProgressBarDialog;
import com.dralenia.wlhy.vhc.engine.FileUploadManager;
import com.dralenia.wlhy.vhc.engine.MyUserManager;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.MyUser;
import com.dralenia.wlhy.vhc.entity.PicObject;
import com.dralenia.wlhy.vhc.entity.PictureButtonItem;
import com.dralenia.wlhy.vhc.entity.SysFile;
import com.dralenia.wlhy.vhc.module.photo.PickPhotoUtil;
import com.dralenia.wlhy.vhc.utils.NetWorkSpeedUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单在途的图片上传
 */
public class OrderTranPhotoActivity extends BaseActivity {

	/**
	 * Shown only while a send run has pictures to upload, and updated through mHandler messages.
	 */
	private ProgressBarDialog progressBarDialog;

	// 装车人车货合影
	private GridView load_pic;
	// 卸货人车货合影
	private GridView unload_pic;
	private Button btn_send;
	private ImageView tv_title_bar_cancel;
	private TextView tv_title_bar_title;

	private HashMap<Integer, PictureButtonItem> uploadList;

	/**
	 * Preferences private to this activity; failed uploads write a key/value pair into them.
	 */
	private SharedPreferences sp;

	/**
	 * Picker dialog; SelfClick opens it, and onActivityResult reads the captured photo path from
	 * it and updates its image.
	 */
	private GalleryDialog dialog;
	/**
	 * Index of the last touched slot; setItemData and addMore(true) act on this slot when a
	 * picture result comes back.
	 */
	private int sposition = 0;
	private MyUser myUser;

	private String order_id = "";
	/**
	 * Labels of failed uploads joined with "、"; finishFileUpload shows it and then clears it.
	 */
	private String up_tishi = "";

	/**
	 * getView hides only the item at exactly this index.
	 */
	private final int maxIndex = 5;

	/* 装货图片类型 */
	private final String TD_ATTA_DELI = "TD_ATTA_DELI";
	/* 发货单类型 */
	private final String TD_ATTA_DELBILL = "TD_ATTA_DELBILL";
	/* 卸货图片类型 */
	private final String TD_ATTA_ARRI = "TD_ATTA_ARRI";
	/* 签收单类型 */
	private final String TD_ATTA_RECEIPT = "TD_ATTA_RECEIPT";

	/**
	 * Gallery type codes. They also index the fetched groups in successCallBack (0 load, 1
	 * delivery bill, 2 unload, 3 receipt) and select the list and adapter throughout.
	 */
	private final int LOAD_TYPE = 0;
	private final int DELI_TYPE = 1;
	private final int UNLOAD_TYPE = 2;
	private final int ARRI_TYPE = 3;

	/**
	 * Gallery of the last clicked slot, read when a picture result returns.
	 */
	private int CURRENT_TYPE;

	private GalleryAdapter loadAdapter;
	private GalleryAdapter deliAdapter;
	private GalleryAdapter unloadAdapter;
	private GalleryAdapter arriAdapter;

	/**
	 * 网络请求
	 */
	private final int CALLBACK_DEL_FILE = 1;
	/**
	 * 网络请求
	 */
	public final int CALLBACK_GET_PIC = 0;
	/**
	 * Keys given to ConnectServer route a response in successCallBack and failCallBack:
	 * CALLBACK_GET_PIC for the fetch and CALLBACK_UPLOADPIC for the guid submit;
	 * CALL_BACK_UPLOAD_NEW is handed to MyFileUpload.
	 */
	public final int CALLBACK_UPLOADPIC = 2;
	public final int CALL_BACK_UPLOAD_NEW = 3;// 添加新图片

	/**
	 * Slot lists behind the four grids. After a fetch each one ends with the add-more placeholder,
	 * so a size of 1 means that gallery has no pictures.
	 */
	private ArrayList<PictureButtonItem> loadPicsList = new ArrayList<PictureButtonItem>();
	private ArrayList<PictureButtonItem> deliPicsList = new ArrayList<PictureButtonItem>();
	private ArrayList<PictureButtonItem> unloadPicsList = new ArrayList<PictureButtonItem>();
	private ArrayList<PictureButtonItem> arriPicsList = new ArrayList<PictureButtonItem>();

	/**
	 * Pending pictures counted when the send run started; it is the denominator of the progress
	 * shown.
	 */
	private int totalSize = 0;

	/**
	 * Per-gallery countdown of slots the upload chain still has to visit. The next slot is list
	 * size minus count, so a list of 3 with a count of 3 starts at index 0.
	 */
	private int loadCount = 0;
	private int deliCount = 0;
	private int unloadCount = 0;
	private int arriCount = 0;

	/**
	 * Guids uploaded in this run, each followed by a comma; upLoadPicIds sends them as the four id
	 * params.
	 */
	private String loadFileIds = "";
	private String deliFileIds = "";
	private String unloadFileIds = "";
	private String arriFileIds = "";

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_tran_photo_back);
	}

	@Override
	public void initUI() {
		progressBarDialog = new ProgressBarDialog(this);
		load_pic = (GridView) findViewById(R.id.load_pic);
		deli_pic = (GridView) findViewById(R.id.deli_pic);
		unload_pic = (GridView) findViewById(R.id.unload_pic);
		arri_pic = (GridView) findViewById(R.id.arri_pic);
		btn_send = (Button) findViewById(R.id.btn_send);
		tv_title_bar_cancel = (ImageView) findViewById(R.id.iv_title_bar_cancel);
		tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		tv_title_bar_title
				.setText(getString(R.string.order_mancargood_photo_title));
		tv_title_bar_cancel.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		sp = OrderTranPhotoActivity.this.getPreferences(MODE_PRIVATE);
		uploadList = new HashMap<Integer, PictureButtonItem>();
		// mHandler shows code-100 messages as the speed line of the progress dialog.
		new NetWorkSpeedUtils(
				OrderTranPhotoActivity.this, mHandler).startShowNetSpeed();
	}

	private GridView deli_pic, arri_pic;

	@Override
	public void initData() {
		myUser = MyUserManager.getInstance(OrderTranPhotoActivity.this)
				.getUser();
		Bundle bundle = getIntent().getExtras();
		// Replaced by the "orderid" extra whenever extras exist; if that key is absent,
		// Bundle.getString yields null.
		order_id="1484";
		if (bundle != null) {
			order_id = bundle.getString("orderid");
		}
		// The adapters must exist before iniGallery binds them and before the fetch result calls
		// addMore, which notifies them.
		loadAdapter = new GalleryAdapter(LOAD_TYPE);
		deliAdapter = new GalleryAdapter(DELI_TYPE);
		unloadAdapter = new GalleryAdapter(UNLOAD_TYPE);
		arriAdapter = new GalleryAdapter(ARRI_TYPE);
		iniGallery();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startLocation();
	}

	/**
	 * 初始化gallery控件
	 */
	private void iniGallery() {
		dialog = new GalleryDialog(OrderTranPhotoActivity.this);
		load_pic.setAdapter(loadAdapter);
		deli_pic.setAdapter(deliAdapter);
		unload_pic.setAdapter(unloadAdapter);
		arri_pic.setAdapter(arriAdapter);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", order_id);
		// The response reaches successCallBack, which sorts the pictures into the four galleries
		// and adds the placeholders.
		HttpServices.execute(this, new ConnectServer(CALLBACK_GET_PIC),
				HttpClient.getService(ApiService.class).getOrderRunPic(map));

	}

	/**
	 * One adapter per gallery; type selects which slot list it reads, and an unknown type reports
	 * zero items.
	 */
	public class GalleryAdapter extends BaseAdapter {
		int type = 0;

		GalleryAdapter(int type) {
			this.type = type;
		}

		@Override
		public int getCount() {
			if (type == LOAD_TYPE) {
				return loadPicsList.size();
			} else if (type == DELI_TYPE) {
				return deliPicsList.size();
			} else if (type == UNLOAD_TYPE) {
				return unloadPicsList.size();
			} else if (type == ARRI_TYPE) {
				return arriPicsList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (type == LOAD_TYPE) {
				return loadPicsList.get(position);
			} else if (type == DELI_TYPE) {
				return deliPicsList.get(position);
			} else if (type == UNLOAD_TYPE) {
				return unloadPicsList.get(position);
			} else if (type == ARRI_TYPE) {
				return arriPicsList.get(position);
			}
			// Reached only for an unknown type.
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			PictureButtonItem entity = null;
			if (type == LOAD_TYPE) {
				entity = loadPicsList.get(position);
			} else if (type == DELI_TYPE) {
				entity = deliPicsList.get(position);
			} else if (type == UNLOAD_TYPE) {
				entity = unloadPicsList.get(position);
			} else if (type == ARRI_TYPE) {
				entity = arriPicsList.get(position);
			}
			L.d(position + "");
			// A new row is inflated for every position and convertView is never reused, so each
			// call builds a fresh holder.
			ViewHolder mHolder = new ViewHolder();
			convertView = View.inflate(OrderTranPhotoActivity.this,
					R.layout.item_elec_back, null);
			mHolder.imageView = (PictureButton) convertView
					.findViewById(R.id.pbut_elec_back);
			convertView.setTag(mHolder);
			mHolder = (ViewHolder) convertView.getTag();
			// Slots with a label show it both as text and as the hint.
			if (!TextUtils.isEmpty(entity.getStr_tv_text())) {
				mHolder.imageView.setText(entity.getStr_tv_text());
				mHolder.imageView.setTishi(entity.getStr_tv_text());
			}
			mHolder.imageView.setPicture(entity.getStr_value());
			// Only index maxIndex (5) is hidden, so a list shorter than six shows every slot.
			if (position == maxIndex) {
				mHolder.imageView.setVisibility(View.GONE);
			}
			// Items with status -2 that are not the add-more placeholder get a delete button. A
			// placeholder becomes such an item once addMore renames it, while fetched items carry
			// the server's status instead.
			if (entity.getStatus() == -2
					&& !getString(R.string.order_elec_back_more).equals(
							entity.getStr_tv_text())) {
				mHolder.imageView.setOndelect(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (ClickUtils.isFastClick()) {
							return;
						}
						sposition = position;
						delItem(position, type);
					}
				});
			} else {
				mHolder.imageView.setDelBtnHide();
			}
			convertView.setOnClickListener(new SelfClick(entity, mHolder,
					position));
			// STATE_NEW shows the label, STATE_NONE (picked, not yet sent) and STATE_SUCEED show
			// the success look, and any other state shows the miss picture.
			if (entity.getIntState() == PictureButtonItem.STATE_NEW) {
				setIniPicture(mHolder, entity);
			} else if (entity.getIntState() == PictureButtonItem.STATE_NONE
					|| entity.getIntState() == PictureButtonItem.STATE_SUCEED) {
				setSucessPicture(mHolder, entity);
			} else {
				setMissPicture(mHolder, entity);
			}
			return convertView;
		}

		private class ViewHolder {
			private PictureButton imageView;
		}

		public void setIniPicture(ViewHolder holder, PictureButtonItem item) {
			holder.imageView.setText(item.getStr_tv_text());
			holder.imageView.setTishi(item.getStr_tv_text());
		}

		public void setSucessPicture(ViewHolder holder, PictureButtonItem item) {
			holder.imageView.setSucessPicture();
		}

		public void setMissPicture(ViewHolder holder, PictureButtonItem item) {
			holder.imageView.setMissPicture();
		}

		/**
		 * Opens the picker for one slot. It first records the gallery and index, because
		 * onActivityResult has only CURRENT_TYPE and sposition to know where the picture belongs.
		 */
		public class SelfClick implements View.OnClickListener {

			private PictureButtonItem item;
			private ViewHolder holder;
			private int position = -1;

			public SelfClick(PictureButtonItem item, ViewHolder holder,
					int position) {
				this.holder = holder;
				this.position = position;
				this.item = item;
			}

			@Override
			public void onClick(View v) {
				if (ClickUtils.isFastClick()) {
					return;
				}
				CURRENT_TYPE = type;
				sposition = position;
				// The placeholder and empty slots open the picker with false; filled slots open it
				// without that flag.
				if (getString(R.string.order_elec_back_more).equals(
						item.getStr_tv_text())) {
					ActivitysUtil.setPicture(dialog, holder.imageView, false);
				} else if (item.getStatus() == PictureButtonItem.PSTATE_UPLOAD_FAIL) {
					// For a failed upload whose value equals the server path built from its uuid,
					// the view value is cleared before the picker opens.
					if (item.getStr_value().equals(
							"https://upload.example/wlhyapi/:7788/filestorage/" + item.getStr_uuid())) {
						holder.imageView.setValue("");
					}
					ActivitysUtil.setPicture(dialog, holder.imageView);
				} else if (TextUtils.isEmpty(item.getStr_value())) {
					ActivitysUtil.setPicture(dialog, holder.imageView, false);
				} else {
					ActivitysUtil.setPicture(dialog, holder.imageView);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (ClickUtils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		// The send button starts the upload run; the title-bar cancel closes the screen.
		case R.id.btn_send:
			// 上传照片
			uploadPic();
			break;
		case R.id.iv_title_bar_cancel:
			iActManage.finishActivity(OrderTranPhotoActivity.this);
			break;
		}
	}

	/**
	 * Collects "图片n," for every empty slot except the last (the placeholder), then trims the
	 * trailing comma for the toast. For three slots where the second is empty it shows "图片2" with
	 * the not-selected text and returns false.
	 */
	private boolean checkData(ArrayList<PictureButtonItem> list) {
		StringBuilder tishi = new StringBuilder();
		int index = 0;
		for (PictureButtonItem item : list) {
			index++;
			if (index == list.size()) {
				break;
			}
			if (TextUtils.isEmpty(item.getStr_value())) {
				tishi.append("图片" + index + ",");
			}
		}
		if (!TextUtils.isEmpty(tishi.toString())) {
			this.showToastLong(tishi.toString().substring(0,
					tishi.length() - 1)
					+ ":" + getString(R.string.wrong_not_select_pic));
			return false;
		}
		return true;
	}

	/**
	 * 上传图片
	 */
	private void uploadPic() {

		// Each run starts with empty guid strings, so guids from an earlier run are not sent
		// again.
		uploadList.clear();
		loadFileIds = "";
		deliFileIds = "";
		unloadFileIds = "";
		arriFileIds = "";

		// Each list holds at least its placeholder, so all sizes being 1 or less means there is no
		// picture anywhere.
		if (loadPicsList.size() <= 1 && deliPicsList.size() <= 1
				&& unloadPicsList.size() <= 1 && arriPicsList.size() <= 1) {
			this.showToastShort("请上传图片信息");
			return;
		}
		// Pending means a local path with no uuid yet; pictures already on the server carry a uuid
		// and are not counted.
		uploadCount = 0;
		isSuccess = true;
		for (PictureButtonItem entity : loadPicsList) {
			if (!TextUtils.isEmpty(entity.getStr_value())
					&& TextUtils.isEmpty(entity.getStr_uuid())) {
				uploadCount += 1;
				uploadList.put(0, entity);
			}
		}
		for (PictureButtonItem entity : deliPicsList) {
			if (!TextUtils.isEmpty(entity.getStr_value())
					&& TextUtils.isEmpty(entity.getStr_uuid())) {
				uploadCount += 1;
				uploadList.put(0, entity);
			}
		}
		for (PictureButtonItem entity : unloadPicsList) {
			if (!TextUtils.isEmpty(entity.getStr_value())
					&& TextUtils.isEmpty(entity.getStr_uuid())) {
				uploadCount += 1;
				uploadList.put(0, entity);
			}
		}
		for (PictureButtonItem entity : arriPicsList) {
			if (!TextUtils.isEmpty(entity.getStr_value())
					&& TextUtils.isEmpty(entity.getStr_uuid())) {
				uploadCount += 1;
				uploadList.put(0, entity);
			}
		}
		// totalSize stays fixed, while uploadCount counts down in the upload callbacks.
		totalSize = uploadCount;

		// With nothing pending the dialog stays hidden, but the chain below still walks every list
		// and ends by submitting the guid strings.
		if (uploadCount > 0) {
			progressBarDialog.show();
			progressBarDialog.setProgress(0);
			progressBarDialog.setCurrentNum("0", totalSize + "");
		}

		// The counts start at full list size so the chain visits every slot from index 0, the
		// placeholder included.
		loadCount = loadPicsList.size();

		deliCount = deliPicsList.size();

		unloadCount = unloadPicsList.size();

		arriCount = arriPicsList.size();

		// Starts the Handler chain at the load gallery.
		uploadfiles();

	}

	/**
	 * 上传图片
	 */
	private void uploadOperatePic(int position, int type) {

		// Handles one slot of the load, delivery bill or unload gallery; receipt slots go through
		// arriPic.
		Map<String, Object> param = new HashMap<String, Object>();

		PictureButtonItem entity = null;
		if (type == LOAD_TYPE) {
			entity = loadPicsList.get(position);
		} else if (type == DELI_TYPE) {
			entity = deliPicsList.get(position);
		} else if (type == UNLOAD_TYPE) {
			entity = unloadPicsList.get(position);
		}

		// A pending slot starts an upload, and its callback advances the chain. Any other slot,
		// such as an uploaded picture or the placeholder, is counted off at once and the chain
		// moves on.
		if (!TextUtils.isEmpty(entity.getStr_value())
				&& TextUtils.isEmpty(entity.getStr_uuid())) {
			param.put("address", kvUser.getCurrentAddress());
			// The slot position is handed to the upload; onSuccess and onFailure read their data
			// as this index.
			FileUploadManager.uploadTransportPicture(OrderTranPhotoActivity.this, position,
					entity.getStr_value(), param, new MyFileUpload(position,
							type, CALL_BACK_UPLOAD_NEW));
		} else {
			if (type == LOAD_TYPE) {
				loadCount--;
			} else if (type == DELI_TYPE) {
				deliCount--;
			} else if (type == UNLOAD_TYPE) {
				unloadCount--;
			}
			uploadfiles();
		}

	}

	/**
	 * 上传图片
	 */
	private void arriPic(int position) {

		// The last receipt slot is the placeholder, so it is counted off without being looked at.
		if (position == arriPicsList.size() - 1) {
			arriCount--;
			uploadfiles();
			return;
		}
		Map<String, Object> param = new HashMap<String, Object>();

		PictureButtonItem entity = null;
		entity = arriPicsList.get(position);

		if (!TextUtils.isEmpty(entity.getStr_value())
				&& TextUtils.isEmpty(entity.getStr_uuid())) {
			// The current address from kvUser goes with the upload as the "address" param.
			param.put("address", kvUser.getCurrentAddress());
			FileUploadManager.uploadTransportPicture(OrderTranPhotoActivity.this, position,
					entity.getStr_value(), param, new MyFileUpload(position,
							ARRI_TYPE, CALL_BACK_UPLOAD_NEW));
		} else {
			arriCount--;
			uploadfiles();
		}

	}

	private void delItem(int position, int type) {
		ArrayList<PictureButtonItem> list = null;
		GalleryAdapter adapter = null;
		if (type == LOAD_TYPE) {
			list = loadPicsList;
			adapter = loadAdapter;
		} else if (type == DELI_TYPE) {
			list = deliPicsList;
			adapter = deliAdapter;
		} else if (type == UNLOAD_TYPE) {
			list = unloadPicsList;
			adapter = unloadAdapter;
		} else if (type == ARRI_TYPE) {
			list = arriPicsList;
			adapter = arriAdapter;
		}
		if (list == null || position >= list.size()) {
			return;
		}
		// After the removal, every slot but the last is renumbered from 1. Deleting the first of
		// [photo1, photo2, more] leaves [photo1, more], with the old photo2 renamed.
		list.remove(position);
		ArrayList<PictureButtonItem> temp = new ArrayList<PictureButtonItem>();
		int index = 0;
		for (PictureButtonItem item : list) {
			index++;
			if (index != list.size()) {
				item.setStr_tv_text(getResources().getString(R.string.photo_name)
						+ index);
			}
			temp.add(item);
		}
		list.clear();
		list.addAll(temp);
		adapter.notifyDataSetChanged();
	}

	private void successCallBack(int key, BaseResponse response) {
		switch (key) {
		// 获取照片
		case CALLBACK_GET_PIC:
			ArrayList<PicObject> load = new ArrayList<PicObject>();
			ArrayList<PicObject> deli = new ArrayList<PicObject>();
			ArrayList<PicObject> unload = new ArrayList<PicObject>();
			ArrayList<PicObject> arri = new ArrayList<PicObject>();

			List<List<PicObject>> res = new ArrayList<List<PicObject>>();
			ArrayList<PicObject> resultList = (ArrayList<PicObject>) response
					.getObjList(PicObject.class);
			addMore(false, LOAD_TYPE);
			addMore(false, DELI_TYPE);
			addMore(false, UNLOAD_TYPE);
			addMore(false, ARRI_TYPE);
			if (resultList != null && resultList.size() > 0) {
				// Groups by type string: TD_ATTA_DELI goes to load, TD_ATTA_DELBILL to delivery
				// bill, TD_ATTA_ARRI to unload and TD_ATTA_RECEIPT to receipt; other types are
				// dropped.
				for (PicObject entity : resultList) {
					if (entity.getType().equals(TD_ATTA_DELI)) {
						load.add(entity);
					} else if (entity.getType().equals(TD_ATTA_DELBILL)) {
						deli.add(entity);
					} else if (entity.getType().equals(TD_ATTA_ARRI)) {
						unload.add(entity);
					} else if (entity.getType().equals(TD_ATTA_RECEIPT)) {
						arri.add(entity);
					}
				}
			}

			res.add(load);
			res.add(deli);
			res.add(unload);
			res.add(arri);
			if (load.size() == 0) {
				addMore(false, LOAD_TYPE);
			}
			if (deli.size() == 0) {
				addMore(false, DELI_TYPE);
			}
			if (unload.size() == 0) {
				addMore(false, UNLOAD_TYPE);
			}
			if (arri.size() == 0) {
				addMore(false, ARRI_TYPE);
			}
			// All four lists are emptied here, so each is rebuilt only from the fetched groups
			// below.
			if (loadPicsList != null) {
				loadPicsList.clear();
			}
			if (deliPicsList != null) {
				deliPicsList.clear();
			}
			if (unloadPicsList != null) {
				unloadPicsList.clear();
			}
			if (arriPicsList != null) {
				arriPicsList.clear();
			}

			ArrayList<PictureButtonItem> list = null;
			// i matches the type codes, so group i fills the list of type i, and addMore(false, i)
			// then ends it with one placeholder.
			for (int i = 0; i < res.size(); i++) {

				if (i == 0) {
					list = loadPicsList;
				} else if (i == 1) {
					list = deliPicsList;
				} else if (i == 2) {
					list = unloadPicsList;
				} else if (i == 3) {
					list = arriPicsList;
				}

				int index = 0;
				for (PicObject entity : res.get(i)) {
					index++;
					PictureButtonItem item = null;
					// Each fetched picture is labelled photo_name plus its 1-based index and keeps
					// its uuid, so a send run skips it.
					item = new PictureButtonItem(entity.getStatus(),
							entity.getUuid(), entity.getFilePath(),
							getResources().getString(R.string.photo_name)
									+ index);
					item.setIntState(PictureButtonItem.STATE_SUCEED);
					list.add(item);
				}
				addMore(false, i);
			}

			break;

		case CALLBACK_UPLOADPIC:
			// Reached when the guid submit succeeds.
			showToastShort("上传成功");
			break;
		}
	}

	/**
	 * 控制文件上传，如果有文件进行上传，无，则停止
	 */
	private void uploadfiles() {
		// The message code is loadCount at send time and is only tested for zero; the slot index
		// is computed from the count fields when the message is handled.
		loadUploadHandler.sendEmptyMessage(loadCount);
	}

	/**
	 * 逐一上传文件
	 */
	private Handler loadUploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Zero means every load slot was visited, so the delivery bill gallery starts with its
			// own count. Otherwise the next slot is size minus count: size 3 with count 2 gives
			// index 1.
			if (msg.what == 0) {
				deliUploadHandler.sendEmptyMessage(deliCount);
			} else {
				uploadOperatePic(loadPicsList.size() - loadCount, LOAD_TYPE);
			}
			super.handleMessage(msg);
		}
	};

	private Handler deliUploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Delivery bill done; the unload gallery starts with its count.
				unloadUploadHandler.sendEmptyMessage(unloadCount);
			} else {
				uploadOperatePic(deliPicsList.size() - deliCount, DELI_TYPE);
			}
			super.handleMessage(msg);
		}
	};

	private Handler unloadUploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Unload done; the receipt gallery starts with its count.
				arriUploadHandler.sendEmptyMessage(arriCount);
			} else {
				uploadOperatePic(unloadPicsList.size() - unloadCount,
						UNLOAD_TYPE);
			}
			super.handleMessage(msg);
		}
	};

	private Handler arriUploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// All galleries were visited, so every guid string is complete and is submitted in
				// one request.
				upLoadPicIds();
			} else {
				arriPic(arriPicsList.size() - arriCount);
			}
			super.handleMessage(msg);
		}
	};

	private void failCallBack(int key, BaseResponse response, int failFlag) {
		switch (key) {
		// A failed picture fetch shows the timeout text.
		case CALLBACK_GET_PIC:
			showToastLong(getString(R.string.net_timeout_error));
			break;
		case CALLBACK_DEL_FILE:
			// Code 1001 shows the server's own message; any other delete failure shows the retry
			// text.
			if (response.getCode() == 1001) {
				showToastShort(response.msg);
			} else {
				showToastShort(getString(R.string.order_elec_back_del_again));
			}
			break;
		case CALLBACK_UPLOADPIC:
			// A failed guid submit shows the server message and closes the progress dialog.
			showToastShort(response.msg);
			progressBarDialog.dismiss();
			break;
		}
	}

	/**
	 * 初始化 数据
	 */
	private void addMore(boolean change, int type) {

		ArrayList<PictureButtonItem> list = null;
		GalleryAdapter adapter = null;

		// An unknown type leaves list null.
		if (type == LOAD_TYPE) {
			list = loadPicsList;
			adapter = loadAdapter;
		} else if (type == DELI_TYPE) {
			list = deliPicsList;
			adapter = deliAdapter;
		} else if (type == UNLOAD_TYPE) {
			list = unloadPicsList;
			adapter = unloadAdapter;
		} else if (type == ARRI_TYPE) {
			list = arriPicsList;
			adapter = arriAdapter;
		}
		if (change == true) {
			// A picture put into an existing slot adds no slot.
			if (sposition != list.size() - 1) {
				return;
			}
			// The filled slot was the placeholder, so it becomes a named slot. For [photo1, more]
			// with sposition 1, the last item is renamed photo2 and a new placeholder is appended,
			// giving three slots.
			list.get(list.size() - 1).setStr_tv_text(
					getResources().getString(R.string.photo_name)
							+ list.size());
			// Placeholders have status -2, empty uuid and value, and the add-more text that
			// getView and SelfClick check for.
			list.add(new PictureButtonItem(-2, "", "",
					getString(R.string.order_elec_back_more)));
		} else {
			list.add(new PictureButtonItem(-2, "", "",
					getString(R.string.order_elec_back_more)));
		}
		adapter.notifyDataSetChanged();

	}

	/**
	 * 设置进度条
	 */
	private void setProgressBar(int progress, int totalNum, int uploadNum) {
		if (progress < 0) {
			// A negative progress means the percent is derived from totals. With totalNum=4 and
			// uploadNum=1 remaining, that is (3/4)*100 = 75.
			progress = (int) (((float) ((totalNum - uploadNum)) / (float) (totalNum)) * 100);
		}

		// Progress travels through mHandler as code 101, with the percent in arg1.
		Message msg = Message.obtain();
		msg.what = 101;
		msg.arg1 = progress;
		mHandler.sendMessage(msg);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 100 carries the speed text in obj, 101 a percent in arg1, and 102 the total and
			// remaining counts, shown as done of total: a total of 4 with 1 remaining shows 3 of
			// 4.
			case 100:
				progressBarDialog.showNetSpeed("当前网速： " + msg.obj.toString());
				break;
			case 101:
				progressBarDialog.setProgress(msg.arg1);
				break;
			case 102:
				progressBarDialog.setCurrentNum(msg.arg1 - msg.arg2 + "",
						msg.arg1 + "");
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 设置进度条文字
	 */
	private void setProgressText(int totalNum, int uploadNum) {
		Message msg = Message.obtain();
		msg.what = 102;
		msg.arg1 = totalNum;
		msg.arg2 = uploadNum;
		mHandler.sendMessage(msg);
	}

	/**
	 * 保存数据
	 */
	private void saveData(SharedPreferences sp, String key, String value) {
		// commit writes synchronously and returns only after the write is done.
		SharedPreferences.Editor spEditor = sp.edit();
		spEditor.putString(key, value);
		spEditor.commit();
	}

	/**
	 * Pending uploads left in the current run; when it reaches zero in either callback, the run
	 * ends through finishFileUpload.
	 */
	private int uploadCount = 0;

	/**
	 * Callback for one slot upload; type tells which list the returned index refers to.
	 */
	private class MyFileUpload implements FileUploadManager.FileUploadProgressCB {
		int key;
		int type;
		int status;

		public MyFileUpload(int key, int type, int status) {
			this.key = key;
			this.type = type;
			this.status = status;
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onProgress(int current) {
			// Only a single-picture run shows byte progress. It is capped at 99, so 100 comes only
			// from finishFileUpload; larger runs advance once per finished picture.
			if (totalSize == 1) {
				if (current >= 99) {
					setProgressBar(99, 0, 0);
				} else {
					setProgressBar(current, 0, 0);
				}
			}
		}

		@Override
		public void onSuccess(Object data, SysFile sysFile) {
			if (data != null) {
				int index = (Integer) data;
				// A negative index is ignored and leaves every counter unchanged.
				if (index < 0) {
					return;
				}
				uploadCount--;

				uploadfiles();
				// The returned guid marks the slot as uploaded, so a later run skips it, and is
				// appended to that gallery's guid string.
				if (type == LOAD_TYPE) {
					loadPicsList.get(index).setStr_uuid(sysFile.getGuid());
					loadPicsList.get(index).setIntState(
							PictureButtonItem.STATE_SUCEED);
					loadFileIds += sysFile.getGuid() + ",";
					loadCount--;
				}
				if (type == DELI_TYPE) {
					deliPicsList.get(index).setStr_uuid(sysFile.getGuid());
					deliPicsList.get(index).setIntState(
							PictureButtonItem.STATE_SUCEED);
					deliFileIds += sysFile.getGuid() + ",";
					deliCount--;
				}
				if (type == UNLOAD_TYPE) {
					unloadPicsList.get(index).setStr_uuid(sysFile.getGuid());
					unloadPicsList.get(index).setIntState(
							PictureButtonItem.STATE_SUCEED);
					unloadFileIds += sysFile.getGuid() + ",";
					unloadCount--;
				}
				if (type == ARRI_TYPE) {
					arriPicsList.get(index).setStr_uuid(sysFile.getGuid());
					arriPicsList.get(index).setIntState(
							PictureButtonItem.STATE_SUCEED);
					arriFileIds += sysFile.getGuid() + ",";
					arriCount--;
				}
				// Text and percent follow finished uploads: with totalSize 4 and uploadCount 1,
				// the dialog shows 3 of 4 and 75.
				if (progressBarDialog.isShowing()) {
					setProgressText(totalSize, uploadCount);
					setProgressBar(-1, totalSize, uploadCount);
				}

				// isSuccess was set when the run started and stays false once any upload of it failed.
				if (uploadCount == 0) {
					finishFileUpload(type);
				}
			}
		}

		@Override
		public void onFailure(Object data, String errorInfo) {
			if (data != null) {
				int index = (Integer) data;
				uploadCount--;
				uploadfiles();
				// A single failure flags the whole run, so finishFileUpload shows the retry
				// message.
				isSuccess = false;
				if (type == LOAD_TYPE) {
					loadPicsList.get(index).setIntState(
							PictureButtonItem.STATE_FAIL);
					// The label becomes the gallery name, the 1-based slot number and a failure
					// note, and is added to up_tishi. The slot keeps its path without a uuid, so
					// the next send tries it again.
					loadPicsList.get(index).setStr_tv_text(
							"装货人车货合影" + (index + 1) + "上传失败");
					saveData(sp, loadPicsList.get(index).getStr_uuid(),
							loadPicsList.get(index).getStr_value());
					up_tishi += loadPicsList.get(index).getStr_tv_text() + "、";
					loadCount--;
				}
				if (type == DELI_TYPE) {
					deliPicsList.get(index).setIntState(
							PictureButtonItem.STATE_FAIL);
					deliPicsList.get(index).setStr_tv_text(
							"发货单照片" + (index + 1) + "上传失败");
					saveData(sp, deliPicsList.get(index).getStr_uuid(),
							deliPicsList.get(index).getStr_value());
					up_tishi += deliPicsList.get(index).getStr_tv_text() + "、";
					deliCount--;
				}
				if (type == UNLOAD_TYPE) {
					unloadPicsList.get(index).setIntState(
							PictureButtonItem.STATE_FAIL);
					unloadPicsList.get(index).setStr_tv_text(
							"卸货人车货合影" + (index + 1) + "上传失败");
					saveData(sp, unloadPicsList.get(index).getStr_uuid(),
							unloadPicsList.get(index).getStr_value());
					up_tishi += unloadPicsList.get(index).getStr_tv_text() + "、";
					unloadCount--;
				}
				if (type == ARRI_TYPE) {
					arriPicsList.get(index).setIntState(
							PictureButtonItem.STATE_FAIL);
					arriPicsList.get(index).setStr_tv_text(
							"签收单照片" + (index + 1) + "上传失败");
					saveData(sp, arriPicsList.get(index).getStr_uuid(),
							arriPicsList.get(index).getStr_value());
					up_tishi += arriPicsList.get(index).getStr_tv_text() + "、";
					arriCount--;
				}

				showToastShort("图片" + (index + 1) + "上传失败");
				if (progressBarDialog.isShowing()) {
					setProgressText(totalSize, uploadCount);
					setProgressBar(-1, totalSize, uploadCount);
				}

				// The run also ends from here, so a run with failures still closes the dialog.
				if (uploadCount == 0) {
					finishFileUpload(type);
				}
			}
		}
	}

	private boolean isSuccess = true;

	/**
	 * 全部文件上传完成回调
	 */
	private void finishFileUpload(int type) {
		// Refreshes the adapter of the gallery type it is given.
		GalleryAdapter adapter = null;
		if (type == LOAD_TYPE) {
			adapter = loadAdapter;
		} else if (type == DELI_TYPE) {
			adapter = deliAdapter;
		} else if (type == UNLOAD_TYPE) {
			adapter = unloadAdapter;
		} else if (type == ARRI_TYPE) {
			adapter = arriAdapter;
		}
		if (progressBarDialog.isShowing()) {
			// The bar is set to 100 before the dialog is dismissed.
			setProgressBar(100, 0, 0);
			progressBarDialog.dismiss();
		}

		popDialog.hide();
		if (isSuccess) {
			adapter.notifyDataSetChanged();
		} else {

			if (up_tishi.length() > 0) {
				// The trailing "、" is cut before the retry text is appended; up_tishi is then
				// cleared for the next run.
				up_tishi = up_tishi.substring(0, up_tishi.length() - 1);
			}

			showToastLong(up_tishi
					+ getString(R.string.register_upaccount_up_again));
			up_tishi = "";
			adapter.notifyDataSetChanged();
			btn_send.setEnabled(true);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 201:// 拍摄照片
			String currentPhotoPath = dialog.getCurrentPhotoPath();
			if (resultCode == RESULT_OK) {
				// 通知相册更新
				PickPhotoUtil.galleryAddPic(OrderTranPhotoActivity.this,
						currentPhotoPath);
				// 设置图片
				dialog.setImageView(currentPhotoPath);
				// Order matters. setItemData fills the clicked slot first, and then addMore
				// renames the last slot and appends a fresh placeholder when that slot was the
				// placeholder.
				setItemData(false, currentPhotoPath, CURRENT_TYPE);
				addMore(true, CURRENT_TYPE);
			} else {
				// 不成功删除原照片
				PickPhotoUtil.deleteTempFile(currentPhotoPath);
			}
			break;

		case 202:// 选择照片
			if (resultCode == 2023) {// 从点击删除键返回
				// Clearing resets the slot to STATE_NEW, and no addMore follows, so the number of
				// slots stays the same.
				setItemData(true, "", CURRENT_TYPE);
				// 重置imageview
				dialog.setImageView("");
			} else if (resultCode == 2021 && data != null) {// 获取图片地址成功
				// A picked path fills the slot and, if that slot was the placeholder, adds a new
				// one, the same as for a camera shot.
				setItemData(false,
						data.getStringExtra("pickphoto_local_tag"),
						CURRENT_TYPE);
				// 设置图片
				dialog.setImageView(data
						.getStringExtra("pickphoto_local_tag"));
				addMore(true, CURRENT_TYPE);
			}
			break;
		}
	}

	private void setItemData(boolean clear, String filePath, int type) {

		ArrayList<PictureButtonItem> list = null;
		GalleryAdapter adapter = null;

		if (type == LOAD_TYPE) {
			list = loadPicsList;
			adapter = loadAdapter;
		} else if (type == DELI_TYPE) {
			list = deliPicsList;
			adapter = deliAdapter;
		} else if (type == UNLOAD_TYPE) {
			list = unloadPicsList;
			adapter = unloadAdapter;
		} else if (type == ARRI_TYPE) {
			list = arriPicsList;
			adapter = arriAdapter;
		}
		// An index beyond the list is ignored.
		if (sposition >= list.size()) {
			return;
		}
		if (clear == true) {
			list.get(sposition).setIntState(PictureButtonItem.STATE_NEW);
			list.get(sposition).setStr_value("");
			list.get(sposition).setStr_uuid("");
		} else {
			// A new path gets STATE_NONE and an empty uuid, which makes it pending for the next
			// send.
			list.get(sposition).setIntState(PictureButtonItem.STATE_NONE);
			list.get(sposition).setStr_value(filePath);
			list.get(sposition).setStr_uuid("");
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 提交货运单照片
	 */
	private void upLoadPicIds() {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("orderId", order_id);
		param.put("userId", myUser.getUserInfo().getUserId());
		// Each guid string goes to its own param: load to deliPicIds, delivery bill to
		// delBillPicIds, unload to arriPicIds, receipt to receiptPicIds, each with its trailing
		// comma.
		param.put("deliPicIds", loadFileIds);
		param.put("delBillPicIds", deliFileIds);
		param.put("arriPicIds", unloadFileIds);
		param.put("receiptPicIds", arriFileIds);
		HttpServices.execute(this, new ConnectServer(CALLBACK_UPLOADPIC),
				HttpClient.getService(ApiService.class).upLoadOrderRunPic(param));

	}

	/**
	 * Routes a response by its type key; key stays -1 and is passed on as failFlag.
	 */
	private class ConnectServer implements CommCallBack<Map<String, Object>> {

		int key = -1;
		int type;

		public ConnectServer(int type) {
			this.type = type;
		}

		public void onStart() {

			// The send button stays disabled and the wait dialog stays shown until onCompleted.
			btn_send.setEnabled(false);
			popDialog.show(OrderTranPhotoActivity.this, 1);
		}

		public void onNext(Map<String, Object> data) {
			// The raw map is wrapped in a BaseResponse, whose success flag picks the success or
			// failure path.
			BaseResponse response = new BaseResponse(data);
			if (response.success) {
				successCallBack(type, response);
			} else {
				failCallBack(type, response, key);
			}

		}

		@Override
		public void onCompleted() {
			popDialog.hide();
			btn_send.setEnabled(true);
		}

	}
}
