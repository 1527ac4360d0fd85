/*
 * Builds the parent's home page from one family device reply: it keeps the child-role users, files
 * unassigned devices as public or unknown, and counts each child's assigned and blocked devices.
 * Two view pagers, one of child avatars and one of child timeslot pages, hold one page per child
 * in the same order. The swipe listener, the side tap areas and setCheckedChildTimeslotInfo keep
 * both pagers on the same index. Module tiles, their sticky top copies and a mask layer with QR
 * code actions start other screens. scanBindParent checks a scanned parent id against the
 * logged-in role, shows a dialog and may send a bind request.
 */
package com.gc.gamemonitor.parent.ui.pagers;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.FamilyAllDeviceList;
import com.gc.gamemonitor.parent.domain.QueryUserResult;
import com.gc.gamemonitor.parent.domain.TimeslotBean;
import com.gc.gamemonitor.parent.engine.LoginManager;
import com.gc.gamemonitor.parent.protocol.http.BindFamilyProtocol;
import com.gc.gamemonitor.parent.protocol.http.GetFamilyAllDeviceProtocol;
import com.gc.gamemonitor.parent.protocol.http.GetGlobalTimeslotListProtocol;
import com.gc.gamemonitor.parent.protocol.http.QueryUserProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.FreeTimeslotActivity;
import com.gc.gamemonitor.parent.ui.activities.MainActivity;
import com.gc.gamemonitor.parent.ui.activities.MyQRCodeActivity;
import com.gc.gamemonitor.parent.ui.activities.QRCodeCaptureActivity;
import com.gc.gamemonitor.parent.ui.activities.TaskListActivity;
import com.gc.gamemonitor.parent.ui.activities.TimeMallActivity;
import com.gc.gamemonitor.parent.ui.activities.UserInfoActivity;
import com.gc.gamemonitor.parent.ui.activities.UserManagerActivity;
import com.gc.gamemonitor.parent.ui.adapter.ConnectUsersAdapter;
import com.gc.gamemonitor.parent.ui.adapter.DeviceListAdapter2;
import com.gc.gamemonitor.parent.ui.adapter.HomeChildAvatarAdapter;
import com.gc.gamemonitor.parent.ui.adapter.HomeChildTimeslotAdapter;
import com.gc.gamemonitor.parent.ui.dialog.BindFamilyDialog;
import com.gc.gamemonitor.parent.ui.holder.ConnectUsersHolder;
import com.gc.gamemonitor.parent.ui.holder.DeviceListHolder2;
import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;
import com.gc.gamemonitor.parent.ui.views.ListenScrollView;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.RefreshUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @描述: 主页
 * 
 */
public class HomePager4 extends BasePager {
	private ListView mLvConnectUsers;
	private ListView mLvPublicDevice;
	private ListView mLvUnknownDevice;
	/**
	 * Child-role users from the latest device reply, null until the first reply arrives; index i
	 * matches index i of both pager lists.
	 */
	private ArrayList<FamilyAllDeviceList.UserInfo> listConnectUsers;
	/**
	 * Devices with no assigned user that are flagged public; the same list object is cleared and
	 * refilled on each reply.
	 */
	private ArrayList<FamilyAllDeviceList.DeviceInfo> listPublicDevices;
	/**
	 * Devices with no assigned user that are not flagged public.
	 */
	private ArrayList<FamilyAllDeviceList.DeviceInfo> listUnknownDevices;
	/**
	 * The three list adapters are created on the first non-empty reply and only notified
	 * afterwards, because the lists they wrap are refilled in place.
	 */
	private ConnectUsersAdapter mConnectUserAdapter;
	private DeviceListAdapter2 mPublicDeviceAdapter;
	private DeviceListAdapter2 mUnknownDeviceAdapter;
	private ListenScrollView mSvHomeContent;
	private LinearLayout mLlPublicDeviceItem;
	private LinearLayout mLlUnknownDeviceItem;
	private ImageView mIvPublicDeviceArrow;
	private ImageView mIvUnknownDeviceArrow;
	private FrameLayout mFlTimeslotSetting;
	private FrameLayout mFlTaskList;
	private FrameLayout mFlTimeMall;
	private FrameLayout mFlUserManager;
	private TextView mTvViewChildInfo;
	private ViewPager mVpChildren;
	private ViewPager mVpTimeslotInfo;
	private View mVVpLeftChild;
	private View mVVpRightChild;
	private TextView mTvChildTimeslotInfo;
	/**
	 * One avatar pager per child, cast to HomeChildAvatarPager by every handler that checks or
	 * unchecks a child.
	 */
	private List<BasePager> listChildAvatarPagers;
	private List<BasePager> listChildTimeslotPager;

	/**
	 * Today's enabled timeslots, rebuilt by getTimeSlotFromServer.
	 */
	private ArrayList<TimeslotBean> listUserTimeslot;
	/**
	 * The four time parts are written by getTimeslotString and hold the first timeslot's values,
	 * or "00" when it could not be parsed.
	 */
	private String startHourStr = "00";
	private String startMinuteStr = "00";
	private String endHourStr = "00";
	private String endMinuteStr = "00";
	private ImageView mIvTopTimeslot;
	private ImageView mIvTopTaskList;
	private ImageView mIvTopTimemall;
	private ImageView mIvTopUserManager;
	/**
	 * mLlModulesItem is the row of tiles inside the scroll content; mLlTopModulesItem is the copy
	 * that the scroll listener shows once that row has scrolled away.
	 */
	private LinearLayout mLlModulesItem;
	private LinearLayout mLlTopModulesItem;
	private SwipeRefreshLayout mSrlRefresh;
	/**
	 * Overlay holding the QR code options; a tap on the mask itself hides it again.
	 */
	private FrameLayout mFlHomeMask;
	private LinearLayout mLlMyQRCode;
	private LinearLayout mLlScanQRCode;
	private FrameLayout mFlOpenQRCodeDialog;
	/**
	 * Title and content are overwritten just before each dialog is built, so they only hold the
	 * text of the latest dialog.
	 */
	private String title;
	private String content;

	public HomePager4(Activity activity) {
		super(activity);
	}

	@Override
	public View initView() {
		// Views must be found before initListener runs, since every listener is attached to a
		// field that findViews sets.
		View view = CommonUtils.inflateView(R.layout.pager_home4);
		findViews(view);
		initListener();
		// Puts the freshly inflated scroll content back at its top.
		scrollToTop();
		return view;
	}

	private void findViews(View view) {
		mLvConnectUsers = (ListView) view.findViewById(R.id.lv_connnect_users);
		mLvPublicDevice = (ListView) view.findViewById(R.id.lv_public_devices);
		mLvUnknownDevice = (ListView) view.findViewById(R.id.lv_unknown_devices);
		mSvHomeContent = (ListenScrollView) view.findViewById(R.id.sv_home_content);
		mLlPublicDeviceItem = (LinearLayout) view.findViewById(R.id.ll_public_device_item);
		mLlUnknownDeviceItem = (LinearLayout) view.findViewById(R.id.ll_unknown_device_item);
		mIvPublicDeviceArrow = (ImageView) view.findViewById(R.id.iv_public_device_arrow);
		mIvUnknownDeviceArrow = (ImageView) view.findViewById(R.id.iv_unknown_device_arrow);
		mFlTimeslotSetting = (FrameLayout) view.findViewById(R.id.fl_timeslot_setting);
		mFlTaskList = (FrameLayout) view.findViewById(R.id.fl_task_list);
		mFlTimeMall = (FrameLayout) view.findViewById(R.id.fl_time_mall);
		mFlUserManager = (FrameLayout) view.findViewById(R.id.fl_user_maneger);
		mTvViewChildInfo = (TextView) view.findViewById(R.id.tv_view_childinfo);
		mVpChildren = (ViewPager) view.findViewById(R.id.vp_children);
		mVpTimeslotInfo = (ViewPager) view.findViewById(R.id.vp_timeslot_info);
		mVVpLeftChild = view.findViewById(R.id.v_vp_left_child);
		mVVpRightChild = view.findViewById(R.id.v_vp_right_child);
		mTvChildTimeslotInfo = (TextView) view.findViewById(R.id.tv_child_timeslot_info);
		
		mIvTopTimeslot = (ImageView) view.findViewById(R.id.iv_top_timeslot);
		mIvTopTaskList = (ImageView) view.findViewById(R.id.iv_top_tasklist);
		mIvTopTimemall = (ImageView) view.findViewById(R.id.iv_top_timemall);
		mIvTopUserManager = (ImageView) view.findViewById(R.id.iv_top_user_manager);
		mLlModulesItem = (LinearLayout) view.findViewById(R.id.ll_modules_item);
		mLlTopModulesItem = (LinearLayout) view.findViewById(R.id.ll_top_modules_item);
		mFlHomeMask = (FrameLayout) view.findViewById(R.id.fl_home_mask);
		mLlMyQRCode = (LinearLayout) view.findViewById(R.id.ll_my_qrcode);
		mLlScanQRCode = (LinearLayout) view.findViewById(R.id.ll_scan_qrcode);
		mFlOpenQRCodeDialog = (FrameLayout) view.findViewById(R.id.fl_open_qrcode_dialog);
		mSrlRefresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
		RefreshUtils.setRefreshStyle(mSrlRefresh);
	}
	
	private void initListener() {
		//下拉刷新设备列表
		mSrlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The request answers through a callback, and both of its callbacks also call
				// setRefreshing(false), so the spinner stops whether the reply succeeds or fails.
				getDeviceListFromServer();
				RefreshUtils.hideRefresh(mSrlRefresh);
			}
		});
		// The header toggles the public device list; the arrow is turned 180 degrees while the
		// list is open and 0 while it is closed.
		mLlPublicDeviceItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLvPublicDevice.getVisibility() == View.VISIBLE) {
					mLvPublicDevice.setVisibility(View.GONE);
					mIvPublicDeviceArrow.setRotation(0);
				} else {
					mLvPublicDevice.setVisibility(View.VISIBLE);
					mIvPublicDeviceArrow.setRotation(180);
				}
			}
		});
		// Same toggle as the public list, applied to the unknown device list and its arrow.
		mLlUnknownDeviceItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLvUnknownDevice.getVisibility() == View.VISIBLE) {
					mLvUnknownDevice.setVisibility(View.GONE);
					mIvUnknownDeviceArrow.setRotation(0);
				} else {
					mLvUnknownDevice.setVisibility(View.VISIBLE);
					mIvUnknownDeviceArrow.setRotation(180);
				}
			}
		});
		// The inline tiles and the top tiles set below lead to the same four screens, so the two
		// rows behave alike.
		mFlTimeslotSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoTimeslotSetActivity2();
			}
		});
		mFlTaskList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoTaskListActivity();
			}
		});
		
		mFlTimeMall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoTimeMallActivity();
			}
		});
		mFlUserManager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoUserManagerActivity();
			}
		});
		mIvTopTimeslot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoTimeslotSetActivity2();
			}
		});
		mIvTopTaskList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoTaskListActivity();
			}
		});
		mIvTopTimemall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoTimeMallActivity();
			}
		});
		mIvTopUserManager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoUserManagerActivity();
			}
		});
		mTvViewChildInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The avatar pager's index picks the child, because listConnectUsers and the pager
				// lists share one order.
				int currentItem = mVpChildren.getCurrentItem();
				if (listConnectUsers == null || currentItem >= listConnectUsers.size()) {
					return;
				}
				FamilyAllDeviceList.UserInfo checkedUserInfo = listConnectUsers.get(currentItem);
				Intent intent = new Intent(CommonUtils.getContext(), UserInfoActivity.class);
				intent.putExtra(ConnectUsersHolder.USER_INFO, checkedUserInfo);
				// This request code is also used by the user manager screen. The result handler
				// cannot tell these two screens apart by request code.
				activity.startActivityForResult(intent, MainActivity.GOTO_DEVICEINFO_ACTIVITY);
			}
		});
		
		mVpChildren.setPageTransformer(false, new ViewPager.PageTransformer() {
			// Pages scale between 1 (centred) and 2/3 (one page away). For example, at position
			// -0.5 the scale is 1 + (1/3)(-0.5) ≈ 0.833. The translation is -maxTranslationX * position,
			// which pulls the side pages toward the centre by up to 20dp.
			private float defaultScale = 2f/3f;
			int maxTranslationX = CommonUtils.dip2px(20);
			@Override
			public void transformPage(View page, float position) {
				// At exactly -1 the middle branch gives scale 1 - 1/3 = 2/3 and translation +20dp,
				// so pages further left keep those values and do not jump.
				if (position < -1) {// [-Infinity,-1)
					// This page is way off-screen to the left.
					page.setScaleX(defaultScale);
					page.setScaleY(defaultScale);
					page.setTranslationX(maxTranslationX);
				} else if (position <= 0) {// [-1,0]
					page.setScaleX(1 + (1 - defaultScale) * position);
					page.setScaleY(1 + (1 - defaultScale) * position);
					page.setTranslationX(-maxTranslationX * position);
				} else if (position <= 1) {// (0,1]
					page.setScaleX(1 - (1 - defaultScale) * position);
					page.setScaleY(1 - (1 - defaultScale) * position);
					page.setTranslationX(-maxTranslationX * position);
				} else {// (1,+Infinity]
					// This page is way off-screen to the right.
					page.setScaleX(defaultScale);
					page.setScaleY(defaultScale);
					page.setTranslationX(-maxTranslationX);
				}
			}
		});
		
		// Swiping the timeslot pager moves the avatar pager to the same index, checks that avatar
		// and unchecks only its two neighbours.
		mVpTimeslotInfo.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				mVpChildren.setCurrentItem(position);
				HomeChildAvatarPager currentPager = (HomeChildAvatarPager) listChildAvatarPagers.get(position);
				currentPager.checkedUser();
				// Neighbours are looked up only when they exist, so the first and last pages skip
				// the missing side.
				if (position - 1 >= 0) {
					HomeChildAvatarPager leftPager = (HomeChildAvatarPager) listChildAvatarPagers.get(position - 1);
					leftPager.unCheckedUser();
				}
				if (position + 1 < listChildAvatarPagers.size()) {
					HomeChildAvatarPager rightPager = (HomeChildAvatarPager) listChildAvatarPagers.get(position + 1);
					rightPager.unCheckedUser();
				}
				setCheckedChildTimeslotInfo(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		mVVpLeftChild.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps one child to the left; at index 0 the value becomes -1 and nothing
				// changes. The previously current pager is at currentItem + 1.
				int currentItem = mVpChildren.getCurrentItem();
				currentItem--;
				if (currentItem >= 0) {
					mVpChildren.setCurrentItem(currentItem);
					HomeChildAvatarPager pager1 = (HomeChildAvatarPager) listChildAvatarPagers.get(currentItem);
					HomeChildAvatarPager pager2 = (HomeChildAvatarPager) listChildAvatarPagers.get(currentItem + 1);
					pager1.checkedUser();
					pager2.unCheckedUser();
					// Moving the timeslot pager to a new page fires its page listener, which
					// repeats the check on the same index.
					setCheckedChildTimeslotInfo(currentItem);
				}
			}
		});
		mVVpRightChild.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentItem = mVpChildren.getCurrentItem();
				// Steps one child to the right, up to the last avatar pager; before the children
				// have loaded there is none. The previously current pager is at currentItem - 1.
				currentItem++;
				if (listChildAvatarPagers != null && currentItem < listChildAvatarPagers.size()) {
					mVpChildren.setCurrentItem(currentItem);
					HomeChildAvatarPager pager1 = (HomeChildAvatarPager) listChildAvatarPagers.get(currentItem);
					HomeChildAvatarPager pager2 = (HomeChildAvatarPager) listChildAvatarPagers.get(currentItem - 1);
					pager1.checkedUser();
					pager2.unCheckedUser();
					setCheckedChildTimeslotInfo(currentItem);
				}
			}
		});
		
		mSvHomeContent.setOnScrollListener(new ListenScrollView.OnScrollListener() {
			@Override
			public void onScroll(int l, int t, int oldl, int oldt) {
				// t is the new vertical scroll offset; the top copy appears once it passes the
				// bottom of the inline row. For example, a row at top 300 with height 200 shows
				// the copy at t = 501 and hides it at t = 500.
				int measuredHeight = mLlModulesItem.getMeasuredHeight();
				int itemBottom = mLlModulesItem.getTop() + measuredHeight;
				if (t > itemBottom) {
					mLlTopModulesItem.setVisibility(View.VISIBLE);
				} else {
					mLlTopModulesItem.setVisibility(View.GONE);
				}
			}
		});

		mFlOpenQRCodeDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the QR options only shows the mask; the two option rows below hide it
				// again when used.
				mFlHomeMask.setVisibility(View.VISIBLE);
			}
		});

		mFlHomeMask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFlHomeMask.setVisibility(View.GONE);
			}
		});

		mLlMyQRCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommonUtils.getContext(), MyQRCodeActivity.class);
				activity.startActivity(intent);
				mFlHomeMask.setVisibility(View.GONE);
			}
		});

		mLlScanQRCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFlHomeMask.setVisibility(View.GONE);
				//进入扫描二维码界面
				Intent intent = new Intent(CommonUtils.getContext(), QRCodeCaptureActivity.class);
				// The scan result comes back to the host activity's onActivityResult under request
				// code 1009.
				activity.startActivityForResult(intent, 1009);
			}
		});
	}

	private void gotoTimeslotSetActivity2() {
		// Passes IS_FROM_USERINFO as false together with the child list as it stands at the time
		// of the click.
		Intent intent = new Intent(CommonUtils.getContext(), FreeTimeslotActivity.class);
		intent.putExtra(FreeTimeslotActivity.IS_FROM_USERINFO, false);
		intent.putExtra(FreeTimeslotActivity.LIST_USERS, listConnectUsers);
		activity.startActivity(intent);
	}

	private void gotoTaskListActivity() {
		Intent intent = new Intent(CommonUtils.getContext(), TaskListActivity.class);
		activity.startActivity(intent);
	}

	private void gotoTimeMallActivity() {
		Intent intent = new Intent(CommonUtils.getContext(), TimeMallActivity.class);
		activity.startActivity(intent);
	}

	private void gotoUserManagerActivity() {
		Intent intent = new Intent(CommonUtils.getContext(), UserManagerActivity.class);
		activity.startActivityForResult(intent, MainActivity.GOTO_DEVICEINFO_ACTIVITY);
	}

	/**
	 * Labels the timeslot section with the chosen child's name and moves the timeslot pager to
	 * that child. An index past the end of the list is ignored, but listConnectUsers must already
	 * exist.
	 */
	private void setCheckedChildTimeslotInfo(int currentItem) {
		if (listConnectUsers.size() > currentItem) {
			FamilyAllDeviceList.UserInfo checkedUserInfo = listConnectUsers.get(currentItem);
			mTvChildTimeslotInfo.setText("当前" + checkedUserInfo.username + "休闲时间段");
			mVpTimeslotInfo.setCurrentItem(currentItem);
		}
	}

	private void scrollToTop() {
		mSvHomeContent.smoothScrollTo(0, 0);
	}

	@Override
	public void initData() {
		// The spinner is shown before the request starts; the reply callbacks clear it.
		mSrlRefresh.setRefreshing(true);
		getDeviceListFromServer();
		RefreshUtils.hideRefresh(mSrlRefresh);
	}

	/**
	 * Fetches the global timeslot list and keeps only the enabled slots whose day is today, then
	 * parses the first one it kept.
	 */
	private void getTimeSlotFromServer() {
		GetGlobalTimeslotListProtocol getGlobalTimeslotListProtocol = new GetGlobalTimeslotListProtocol();
		getGlobalTimeslotListProtocol.execute(new BaseHttpProtocol.IResultExecutor<ArrayList<TimeslotBean>>() {
			@Override
			public void execute(ArrayList<TimeslotBean> dataBean, int code) {
				// 设置时间段数据
				if (listUserTimeslot == null) {
					listUserTimeslot = new ArrayList<>();
				}
				listUserTimeslot.clear();

				// 星期一为1，星期日为7
				int currentWeekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
				if (currentWeekday == Calendar.SUNDAY) {
					currentWeekday = 7;
				} else {
					currentWeekday--;
				}

				// Slots keep the server's order, so the first match for today is the one parsed
				// below.
				for (int i = 0; i < dataBean.size(); i++) {
					TimeslotBean timeslotBean = dataBean.get(i);
					if (currentWeekday == timeslotBean.day) {
						if (timeslotBean.on) {
							listUserTimeslot.add(timeslotBean);
						}
					}
				}

				// With no enabled slot for today the time fields are left as they were, and only
				// the spinner is reset.
				if (listUserTimeslot != null && listUserTimeslot.size() > 0) {
					TimeslotBean firstTimeslotBean = listUserTimeslot.get(0);
					String startTimeStr = firstTimeslotBean.start_time;// 9:25
					String endTimeStr = firstTimeslotBean.end_time;// 9:35

					getTimeslotString(startTimeStr, endTimeStr);
					// getTimeslotString keeps only numeric parts, so a part such as "9a" leaves
					// "00". A one-digit hour such as "9" parses normally.
					int startTotalMinutes = Integer.parseInt(startHourStr) * 60 + Integer.parseInt(startMinuteStr);
					int endTotalMinutes = Integer.parseInt(endHourStr) * 60 + Integer.parseInt(endMinuteStr);
				}
				mSrlRefresh.setRefreshing(false);
			}

			@Override
			public void executeResultError(String errorResult, int code) {
				// A failed request only stops the spinner; listUserTimeslot keeps its previous
				// contents.
				mSrlRefresh.setRefreshing(false);
			}
		});
	}

	/**
	 * All four fields are reset to "00" first. A missing time, or a time that does not start with a
	 * numeric hour and minute, therefore leaves them at "00" rather than keeping the previous
	 * timeslot's values. Only the first two colon-separated parts are used, so "09:25:00" gives
	 * "09" and "25". For example, "9:25" and "9:35" give "9:25 — 9:35".
	 */
	private String getTimeslotString(String startTime, String endTime) {
		startHourStr = "00";
		startMinuteStr = "00";
		endHourStr = "00";
		endMinuteStr = "00";
		if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
			String[] startTimeArr = startTime.split(":");
			String[] endTimeArr = endTime.split(":");
			// The indexes are read only after both strings match, so a value without a colon never
			// reaches index 1. If either string fails, all four parts stay "00"; for example
			// "9:25" with "late" gives "00:00 — 00:00".
			if (startTime.matches("\\d{1,2}:\\d{1,2}(:.*)?") && endTime.matches("\\d{1,2}:\\d{1,2}(:.*)?")) {
				startHourStr = startTimeArr[0];
				startMinuteStr = startTimeArr[1];
				endHourStr = endTimeArr[0];
				endMinuteStr = endTimeArr[1];
			}
		}

		// The two times are joined with an em dash between spaces, keeping each part exactly as
		// written, so "09:05" stays "09:05".
		return startHourStr + ":" + startMinuteStr + " — " + endHourStr + ":" + endMinuteStr;
	}

	/**
	 * Rebuilds every list and both pagers from one server reply, then restores the checked child
	 * and refreshes the list views.
	 */
	public void getDeviceListFromServer() {
		GetFamilyAllDeviceProtocol getFamilyAllDeviceProtocol = new GetFamilyAllDeviceProtocol();
		getFamilyAllDeviceProtocol.execute(new BaseHttpProtocol.IResultExecutor<FamilyAllDeviceList>() {
			@Override
			public void execute(FamilyAllDeviceList dataBean, int code) {
				// The lists are created on first use only; later replies clear and refill the same
				// objects, so adapters built earlier still point at current data.
				if (listConnectUsers == null) {
					listConnectUsers = new ArrayList<>();
				}
				if (listPublicDevices == null) {
					listPublicDevices = new ArrayList<>();
				}
				if (listUnknownDevices == null) {
					listUnknownDevices = new ArrayList<>();
				}
				if (listChildAvatarPagers == null) {
					listChildAvatarPagers = new ArrayList<>();
				}
				if (listChildTimeslotPager == null) {
					listChildTimeslotPager = new ArrayList<>();
				}
				listConnectUsers.clear();
				listPublicDevices.clear();
				listUnknownDevices.clear();
				listChildAvatarPagers.clear();
				listChildTimeslotPager.clear();
				// Only the first entry of results is read. A null or empty results clears the
				// lists and leaves the views as set by the else branch below.
				if (dataBean.results != null && dataBean.results.size() > 0) {
					FamilyAllDeviceList.Result resultData = dataBean.results.get(0);
					for (FamilyAllDeviceList.UserInfo userInfo : resultData.user) {
						// Only users whose role is exactly "CHILD" are shown as connected users.
						if (userInfo.role.equals("CHILD")) {
							listConnectUsers.add(userInfo);// 把已连接的用户添加到列表中
						}
					}

					// Each child gets one avatar pager and one timeslot pager, in the same order.
					for (FamilyAllDeviceList.UserInfo userInfo : listConnectUsers) {
						listChildAvatarPagers.add(new HomeChildAvatarPager(activity, userInfo));
						listChildTimeslotPager.add(new HomeChildTimeslotPager(activity, userInfo));
					}

					for (FamilyAllDeviceList.DeviceInfo deviceInfo : resultData.device_list) {
						// A user value of 0 marks an unassigned device; any other value is matched
						// against the child ids.
						if (deviceInfo.user == 0) {
							// 公用的设备放在公用设备列表中，否则放在未知设备列表中
							if (deviceInfo._public) {
								listPublicDevices.add(deviceInfo);
							} else {
								listUnknownDevices.add(deviceInfo);
							}
						} else {
							// A device is counted under the first child whose id matches its user.
							// For example, two devices for child 5, one with is_pass false, add 2
							// to that child's total and 1 to its blocked count. A device whose
							// user matches no child is not listed or counted anywhere.
							for (FamilyAllDeviceList.UserInfo userInfo : listConnectUsers) {
								if (userInfo.id == deviceInfo.user) {
									userInfo.totalDeviceCount++;

									if (!deviceInfo.is_pass) {
										userInfo.blockDeviceCount++;
									}
									break;
								}
							}
						}
					}

					// Both pagers get new adapters on every reply, since the number of children
					// may have changed.
					HomeChildTimeslotAdapter homeChildTimeslotAdapter = new HomeChildTimeslotAdapter(listChildTimeslotPager);
					mVpTimeslotInfo.setAdapter(homeChildTimeslotAdapter);

					HomeChildAvatarAdapter homeChildAvatarAdapter = new HomeChildAvatarAdapter(listChildAvatarPagers);
					// Keeping three pages alive on each side keeps the neighbouring avatars and
					// their checked state when the current page moves.
					mVpChildren.setOffscreenPageLimit(3);
					mVpChildren.setAdapter(homeChildAvatarAdapter);

					HomeChildAvatarPager beginCheckedPager = null;
					// With two or more children the pager starts on index 1, so a neighbour shows
					// on each side. For example, with three children, index 1 is checked and 0 and
					// 2 sit at the edges; a single child starts at index 0.
					if (listChildAvatarPagers.size() >= 2) {
						mVpChildren.setCurrentItem(1);
						setCheckedChildTimeslotInfo(1);
						beginCheckedPager = (HomeChildAvatarPager) listChildAvatarPagers.get(1);
					} else if (listChildAvatarPagers.size() > 0) {
						setCheckedChildTimeslotInfo(0);
						beginCheckedPager = (HomeChildAvatarPager) listChildAvatarPagers.get(0);
					}
					if (beginCheckedPager != null) {
						beginCheckedPager.checkedUser();
					}

					// On a later reply the adapters already wrap the refilled lists, so notifying
					// them is enough.
					if (mConnectUserAdapter == null) {
						mConnectUserAdapter = new ConnectUsersAdapter(listConnectUsers, activity);
						mLvConnectUsers.setAdapter(mConnectUserAdapter);
					} else {
						mConnectUserAdapter.notifyDataSetChanged();
					}
					if (mPublicDeviceAdapter == null) {
						mPublicDeviceAdapter = new DeviceListAdapter2(listPublicDevices, activity, DeviceListHolder2.DEVICE_TYPE_PUBLIC);
						mLvPublicDevice.setAdapter(mPublicDeviceAdapter);
					} else {
						mPublicDeviceAdapter.notifyDataSetChanged();
					}
					if (mUnknownDeviceAdapter == null) {
						mUnknownDeviceAdapter = new DeviceListAdapter2(listUnknownDevices, activity, DeviceListHolder2.DEVICE_TYPE_UNKNOWN);
						mLvUnknownDevice.setAdapter(mUnknownDeviceAdapter);
					} else {
						mUnknownDeviceAdapter.notifyDataSetChanged();
					}
				} else if (mConnectUserAdapter != null) {
					// An empty reply after a filled one: the lists cleared above are the ones shown,
					// so the pagers get adapters of the empty pager lists and the lists are told.
					mVpTimeslotInfo.setAdapter(new HomeChildTimeslotAdapter(listChildTimeslotPager));
					mVpChildren.setAdapter(new HomeChildAvatarAdapter(listChildAvatarPagers));
					mConnectUserAdapter.notifyDataSetChanged();
					mPublicDeviceAdapter.notifyDataSetChanged();
					mUnknownDeviceAdapter.notifyDataSetChanged();
				}
				// The spinner is cleared on every successful reply, whether or not it had results.
				mSrlRefresh.setRefreshing(false);
			}

			@Override
			public void executeResultError(String errorResult, int code) {
				mSrlRefresh.setRefreshing(false);
			}
		});
	}
	
	/**
	 * An admin scanning a different id has that user looked up before choosing a dialog; a
	 * non-admin always gets the insufficient-permission dialog.
	 */
	public void scanBindParent(final long parentId) {
		if (LoginManager.role.equals("PARENT_ADMIN")) {
			//登录的是家庭管理员
			if (LoginManager.userId == parentId) {
				showSameFamilyDialog();
			} else {//合并家庭
				QueryUserProtocol queryUserProtocol = new QueryUserProtocol(parentId);
				queryUserProtocol.execute(new BaseHttpProtocol.IResultExecutor<QueryUserResult>() {
					@Override
					public void execute(QueryUserResult dataBean, int code) {
						// The scanned user already belongs to this admin's family when its
						// parentAdmin equals the logged-in username.
						if (dataBean.parentAdmin.equals(LoginManager.username)) {
							showSameFamilyDialog();
						} else if (dataBean.roleId == 3) {
							title = "安全提示";
							content = "您正在尝试加入" + dataBean.userName + "的家庭，此操作无法撤销，是否继续?";
							final BindFamilyDialog bindFamilyDialog = new BindFamilyDialog(activity, title, content, true);
							bindFamilyDialog.setOnClickListener(new BindFamilyDialog.OnClickListener() {
								@Override
								public void cancel() {
									bindFamilyDialog.dismiss();
								}

								@Override
								public void ok() {
									// Dismissal follows the bind call straight away; the outcome
									// appears only as the success toast in bindFamily.
									bindFamily(parentId);
									bindFamilyDialog.dismiss();
								}
							});
							bindFamilyDialog.showDialog();
						} else {
							title = "安全提示";
							content = "该用户没有合并家庭的权限，如要加入此家庭，请扫描"+dataBean.parentAdmin+"的二维码来加入家庭";
							final BindFamilyDialog bindFamilyDialog = new BindFamilyDialog(activity, title, content, false);
							bindFamilyDialog.setOnClickListener(new BindFamilyDialog.OnClickListener() {
								@Override
								public void cancel() {

								}

								@Override
								public void ok() {
									bindFamilyDialog.dismiss();
								}
							});
							bindFamilyDialog.showDialog();
						}
					}

					// A failed lookup shows no dialog and leaves the screen unchanged.
					@Override
					public void executeResultError(String errorResult, int code) {

					}
				});
			}
		} else {
			// The logged-in user is looked up, not the scanned one, so the message can name this
			// user's own family admin.
			QueryUserProtocol queryUserProtocol = new QueryUserProtocol(LoginManager.userId);
			queryUserProtocol.execute(new BaseHttpProtocol.IResultExecutor<QueryUserResult>() {
				@Override
				public void execute(QueryUserResult dataBean, int code) {
					//不是家庭管理员，不能和别人合并家庭！
					title = "权限不足";
					content = "您不是家庭超级管理员，请联系您家庭中的"+dataBean.parentAdmin+"来完成加入其他家庭的操作";
					final BindFamilyDialog bindFamilyDialog = new BindFamilyDialog(activity, title, content, false);
					bindFamilyDialog.setOnClickListener(new BindFamilyDialog.OnClickListener() {
						@Override
						public void cancel() {

						}

						@Override
						public void ok() {
							bindFamilyDialog.dismiss();
						}
					});
					bindFamilyDialog.showDialog();
				}

				@Override
				public void executeResultError(String errorResult, int code) {

				}
			});
		}
	}

	/**
	 * Shared notice for both ways of finding that the scanned user is already in this family.
	 */
	private void showSameFamilyDialog() {
		title = "安全提示";
		content = "该用户已加入家庭";
		final BindFamilyDialog bindFamilyDialog = new BindFamilyDialog(activity, title, content, false);
		bindFamilyDialog.setOnClickListener(new BindFamilyDialog.OnClickListener() {
			@Override
			public void cancel() {

			}

			@Override
			public void ok() {
				bindFamilyDialog.dismiss();
			}
		});
		bindFamilyDialog.showDialog();
	}

	/**
	 * Sends the bind request for the scanned parent id and shows a success toast; a failure shows
	 * nothing.
	 */
	private void bindFamily(long parentId) {
		BindFamilyProtocol bindFamilyProtocol = new BindFamilyProtocol(parentId);
		bindFamilyProtocol.execute(new BaseHttpProtocol.IResultExecutor<String>() {
			@Override
			public void execute(String dataBean, int code) {
				ToastUtils.shortToast("加入成功");
			}

			@Override
			public void executeResultError(String errorResult, int code) {

			}
		});
	}
}
