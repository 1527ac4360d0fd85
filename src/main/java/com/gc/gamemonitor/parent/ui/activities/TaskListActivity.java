/*
 * Shows one child's tasks as swipeable pages, one page per task type, and lets a parent switch
 * child, toggle edit mode, and add, delete or retime tasks. The child id and name come from the
 * Intent; when the id is absent, the family user list is fetched and the first CHILD entry is
 * used. loadData starts two independent requests, for the type list and for the task list, and
 * whichever finishes second calls setTaskTypeName, which names each group and rebuilds the pages
 * through setTaskListData. Edit mode lives in the static LabelTaskListAdapter.taskListMode, which
 * the list adapters read, and currentCheckedPager is the page that edit and delete act on. A
 * successful add, delete or time update calls loadData again to refresh.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.DeleteHouseworkResult;
import com.gc.gamemonitor.parent.domain.HouseworkInfoList;
import com.gc.gamemonitor.parent.domain.OneUserTaskBean;
import com.gc.gamemonitor.parent.domain.TaskTypeList;
import com.gc.gamemonitor.parent.domain.UserList;
import com.gc.gamemonitor.parent.engine.LoginManager;
import com.gc.gamemonitor.parent.protocol.http.DeleteOneHouseworkProtocol;
import com.gc.gamemonitor.parent.protocol.http.GetOneUserTaskProtocol;
import com.gc.gamemonitor.parent.protocol.http.GetTaskTypeListProtocol;
import com.gc.gamemonitor.parent.protocol.http.GetUserListProtocol;
import com.gc.gamemonitor.parent.protocol.http.UpdateHouseworkTimeProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.ui.adapter.LabelTaskListAdapter;
import com.gc.gamemonitor.parent.ui.adapter.LabelTaskPagerAdapter;
import com.gc.gamemonitor.parent.ui.dialog.CheckTaskUserDialog;
import com.gc.gamemonitor.parent.ui.pagers.LabelTaskListPager;
import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;
import com.gc.gamemonitor.parent.ui.views.PagerSlidingTabStripExtends;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.LogKit;
import com.gc.gamemonitor.parent.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 任务列表界面
 */
public class TaskListActivity extends BaseActivity
{

    /**
     * Passed to startActivityForResult for AddTaskActivity; onActivityResult reloads only when
     * this request code comes back together with RESULT_CODE_ADD_TASK and non-null data.
     */
    public static final int REQUEST_CODE_ADD_TASK = 100;
    public static final int RESULT_CODE_ADD_TASK = 1000;

    private ImageView mIvBack;
    private TextView mTvTaskTitle;
    private TextView mTvEditHousework;
    private ImageView mIvAddHousework;
    private ImageView mIvDeleteHousework;
    private LinearLayout mLlNoHousework;
    private ViewPager mVpLabelTaskList;
    private PagerSlidingTabStripExtends mPstsPagerIndicator;
    /**
     * These two flags join the two parallel requests: each getter clears its own flag before
     * sending and sets it in its success callback, so only the callback that finds the other flag
     * already true rebuilds the pages. If either request fails, its flag stays false and the pages
     * keep their previous content.
     */
    private boolean getTaskTypeListFinished = false;
	private boolean getOneUserTaskListFinished = false;
	
	public static final String USER_ID = "userId";
	public static final String USER_NAME = "username";
	/**
	 * Holds only the CHILD members of the family list; it stays null when the child id came from
	 * the Intent, and it is handed to CheckTaskUserDialog as it is.
	 */
	private ArrayList<UserList.UserInfo> listUsers;
	private LinearLayout mLlTaskUserName;
	/**
	 * 记录任务列表数据
	 */
	private HashMap<Long, SameTypeTaskList> mapTypeTaskList;
	/**
	 * 标签列表
	 */
	private HashMap<Long, TaskTypeList.TaskTypeInfo> mapTypeInfo;
	/**
	 * 存储Pager的对象
	 */
	List<BasePager> mlistLabelTaskPagers;
	private LabelTaskPagerAdapter mLabelTaskPagerAdapter;
	/**
	 * Set to -1 when no child has been chosen, from the getLongExtra default; the add button tests
	 * for this value.
	 */
	private long mUserId;		// 当前用户的id
	private String mUsername;	// 当前用户名
	
	/**
	 * Updated by onPageSelected and reapplied in setTaskListData, so a reload reopens the same tab
	 * position rather than the first one.
	 */
	private int lastCheckedPagerIndex = 0;	// 最后一次被选中的Pager的索引
	/**
	 * Null until setTaskListData has shown at least one page; the edit click returns early while
	 * it is null.
	 */
	private LabelTaskListPager currentCheckedPager;	// 当前被选中的Pager

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list);

        findViews();
        
        // The mode reset in initData must come before any page is built, because the adapters read
        // the static mode when they draw.
        initData();
        
        initListener();
    }

    /**
     * 查找View对象
     */
    private void findViews()
    {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTaskTitle = (TextView) findViewById(R.id.tv_task_title);
        mTvEditHousework = (TextView) findViewById(R.id.tv_edit_housework);
        mIvAddHousework = (ImageView) findViewById(R.id.iv_add_housework);
        mIvDeleteHousework = (ImageView) findViewById(R.id.iv_delete_housework);
        mLlNoHousework = (LinearLayout) findViewById(R.id.ll_no_housework);
        mVpLabelTaskList = (ViewPager) findViewById(R.id.vp_label_task_list);
        mPstsPagerIndicator = (PagerSlidingTabStripExtends) findViewById(R.id.pst_pager_indicator);
        mLlTaskUserName = (LinearLayout) findViewById(R.id.ll_task_user_name);
    }

    /**
     * 初始化数据
     */
    private void initData()
    {
        // 根据LabelTaskListAdapter.taskListMode改变界面上View的显示
    	
    	// 恢复任务列表状态为显示
    	LabelTaskListAdapter.taskListMode = LabelTaskListAdapter.TASK_LIST_MODE_VIEW;
        
        // The mode was assigned VIEW just above, so on creation this first branch runs. The reset
        // matters because the static mode outlives the activity and could still hold EDIT from an
        // earlier screen.
        if(LabelTaskListAdapter.taskListMode == LabelTaskListAdapter.TASK_LIST_MODE_VIEW)
        {
        	// 如果任务列表是显示状态：文字-"编辑"、删除按钮不显示、添加按钮显示
        	mTvEditHousework.setText("编辑");
			mIvAddHousework.setVisibility(View.VISIBLE);
			mIvDeleteHousework.setVisibility(View.GONE);
        }
        else
        {
        	mTvEditHousework.setText("完成");
			mIvAddHousework.setVisibility(View.GONE);
			mIvDeleteHousework.setVisibility(View.VISIBLE);
        }
        
        // 从Intent得到用户id和用户名
        mUserId = getIntent().getLongExtra(USER_ID, -1);
        mUsername = getIntent().getStringExtra(USER_NAME);

        // -1 means the Intent carried no USER_ID. In that case the first child from the family
        // list is loaded instead, once that request returns.
        if(mUserId != -1)
        {
        	loadData();
        }
        else 
        {
			// 获取该家庭的孩子用户列表
			getChildUserList();
		}
    }

    /**
     * Used for the first load, after a child switch, after an edit finishes, and after an add,
     * delete or time update succeeds. Both requests start at once and may complete in either
     * order.
     */
    private void loadData()
    {
    	// 设置标题为【***的任务列表】
    	mTvTaskTitle.setText(mUsername + "的任务列表");
    	// 获取标签列表
		getTaskTypeList();
		
		getOneUserTaskList();
    }
    
    /**
	 * 获取标签列表
	 */
	private void getTaskTypeList()
	{
		// Clearing the flag before sending stops the task-list callback of this round from
		// rebuilding with the type map of an earlier round.
		getTaskTypeListFinished = false;
		GetTaskTypeListProtocol getTaskTypeListProtocol = new GetTaskTypeListProtocol();
		getTaskTypeListProtocol.execute(new BaseHttpProtocol.IResultExecutor<TaskTypeList>() {

			@Override
			public void execute(TaskTypeList dataBean, int protocolNum)
			{
				// The map is created lazily and cleared on every response, so a type removed on
				// the server no longer supplies a name.
				if(mapTypeInfo == null)
				{
					mapTypeInfo = new HashMap<Long, TaskTypeList.TaskTypeInfo>();
				}
				mapTypeInfo.clear();
				
				// Keyed by type id; if two entries share an id, the later one wins.
				for (TaskTypeList.TaskTypeInfo taskTypeInfo : dataBean.results) {
					long id = taskTypeInfo.id;
					mapTypeInfo.put(id, taskTypeInfo);	// 把数据存在mapTypeInfo中
				}
				getTaskTypeListFinished = true;
				if(getOneUserTaskListFinished)
				{
					// 在任务列表接口最后执行后才刷新任务列表，保证setTaskTypeName()方法中的mapTypeInfo不为null
					setTaskTypeName();	// 在获取任务列表数据接口完成后，设置任务的标签名
				}
			}

			@Override
			public void executeResultError(String resultError, int protocolNum)
			{
			}
		});
	}
	
	/**
	 * The data for one page: all tasks that share a group_type, plus the type name that
	 * setTaskTypeName fills in. The name stays null when the type id is missing from mapTypeInfo.
	 */
	public class SameTypeTaskList
	{
		/**
		 * 标签名称
		 */
		public String groupTypeName;
		/**
		 * 相同标签的任务列表
		 */
		public ArrayList<OneUserTaskBean> typeTaskList;
	}

	/**
	 * 获取任务列表数据
	 */
	private void getOneUserTaskList()
	{
		getOneUserTaskListFinished = false;
		GetOneUserTaskProtocol getOneUserTaskProtocol = new GetOneUserTaskProtocol(mUserId);
		getOneUserTaskProtocol.execute(new BaseHttpProtocol.IResultExecutor<ArrayList<OneUserTaskBean>>() {

			@Override
			public void execute(ArrayList<OneUserTaskBean> dataBean, int protocolNum)
			{
				if(mapTypeTaskList == null)
				{
					mapTypeTaskList = new HashMap<Long, SameTypeTaskList>();
				}
				// Without the clear, a reload would append tasks again to the groups of the
				// previous load.
				mapTypeTaskList.clear();// 每次获取数据前清空，避免出现重复数据
				
				SameTypeTaskList sameTypeTaskList;
				// Groups the tasks by group_type and keeps their response order within each group.
				// For example, tasks t1, t2 and t3 with types 3, 5 and 3 give 3→[t1, t3] and
				// 5→[t2].
				for (OneUserTaskBean taskInfo : dataBean) {
					long group_type = taskInfo.group_type;
					if(mapTypeTaskList.containsKey(group_type))
					{
						sameTypeTaskList = mapTypeTaskList.get(group_type);
						ArrayList<OneUserTaskBean> typeTaskList = sameTypeTaskList.typeTaskList;
						typeTaskList.add(taskInfo);
					}
					else
					{
						sameTypeTaskList = new SameTypeTaskList();
						ArrayList<OneUserTaskBean> typeTaskList = new ArrayList<OneUserTaskBean>();
						typeTaskList.add(taskInfo);		// 把数据存在sameTypeTaskList中
						sameTypeTaskList.typeTaskList = typeTaskList;
						mapTypeTaskList.put(group_type, sameTypeTaskList);// 把数据存在mapTypeTaskList中
					}
				}
				
				getOneUserTaskListFinished = true;
				if(getTaskTypeListFinished)
				{
					setTaskTypeName();// 在获取标签列表接口结束后，设置任务的标签名
				}
			}

			@Override
			public void executeResultError(String resultError, int protocolNum)
			{
			}
		});
	}
	
	/**
	 * 在获取任务列表接口结束后，设置任务的标签分类显示名
	 */
	private void setTaskTypeName()
	{
		// Copies the name for each group whose id appears in mapTypeInfo. A group with an unknown
		// id is logged and keeps a null name, but it still gets a page below.
		for (long groupTypeId : mapTypeTaskList.keySet()) {
			if(mapTypeInfo.containsKey(groupTypeId))
			{
				TaskTypeList.TaskTypeInfo taskTypeInfo = mapTypeInfo.get(groupTypeId);
				SameTypeTaskList sameTypeTaskList = mapTypeTaskList.get(groupTypeId);
				sameTypeTaskList.groupTypeName = taskTypeInfo.name;
			}
			else 
			{
				LogKit.v("任务列表中的标签ID在标签列表中不存在");
			}
		}
		
		// 刷新任务列表
		setTaskListData();
	}
	
	/**
	 * 刷新任务列表
	 */
	private void setTaskListData()
	{
		if(mlistLabelTaskPagers == null)
		{
			mlistLabelTaskPagers = new ArrayList<BasePager>();
		}
		// Pages are added in HashMap iteration order, which Java leaves undefined, so the index
		// restored below picks a position, not a particular type.
		mlistLabelTaskPagers.clear();// 避免出现重复的数据
		// 获取标签分类的页面
		for (SameTypeTaskList sameTypeTaskList : mapTypeTaskList.values())
		{
			mlistLabelTaskPagers.add(new LabelTaskListPager(this, sameTypeTaskList));
		}
		
		// A new adapter is made on each refresh, and the tab strip is rebound so its tabs match
		// the new page set.
		mLabelTaskPagerAdapter = new LabelTaskPagerAdapter(mlistLabelTaskPagers);
		mVpLabelTaskList.setAdapter(mLabelTaskPagerAdapter);
		mPstsPagerIndicator.setViewPager(mVpLabelTaskList);
		// 设置默认显示的Pager为上次选中刷新数据之前的Pager
		mVpLabelTaskList.setCurrentItem(lastCheckedPagerIndex, false);
		// setCurrentItem reports no page change when the index stays the same, so the shown page is taken here
		if (mVpLabelTaskList.getCurrentItem() < mlistLabelTaskPagers.size())
		{
			// The cast holds because setTaskListData adds only LabelTaskListPager objects. The
			// size check above leaves currentCheckedPager unchanged when there are no pages.
			currentCheckedPager = (LabelTaskListPager) mlistLabelTaskPagers.get(mVpLabelTaskList.getCurrentItem());
		}
	}
	
	/**
	 * 获取该家庭的孩子用户列表
	 */
	private void getChildUserList()
	{
		// LoginManager.userId is the logged-in account, whose family list is requested here.
		GetUserListProtocol getUserListProtocol = new GetUserListProtocol(LoginManager.userId);
		getUserListProtocol.execute(new BaseHttpProtocol.IResultExecutor<UserList>() {

			@Override
			public void execute(UserList dataBean, int protocolNum)
			{
				// 从家庭的用户列表（dataBean.family）中筛选出孩子用户
				if(listUsers == null)
				{
					listUsers = new ArrayList<UserList.UserInfo>();
				}
				listUsers.clear();
				
				for (int i = 0; i < dataBean.family.size(); i++) {
					UserList.UserInfo userInfo = dataBean.family.get(i);
					if(userInfo.role.equals("CHILD"))
					{
						// 如果是孩子用户
						listUsers.add(userInfo);
					}
				}
				
				// 默认显示第一个孩子的任务列表信息
				if (listUsers.size() > 0)
				{
					// The first child in the response order is shown. With no children, mUserId
					// stays -1, nothing loads, and the add button only shows a prompt.
					mUserId = listUsers.get(0).id;
					mUsername = listUsers.get(0).name;
					
					loadData();
				}
			}

			@Override
			public void executeResultError(String resultError, int protocolNum)
			{
			}
		});
	}

    /**
     * 初始化监听器
     */
    private void initListener()
    {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            	// 返回上一界面
                finish();
            }
        });
        
        // 切换家庭成员
		mLlTaskUserName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckTaskUserDialog checkTaskUserDialog = new CheckTaskUserDialog(TaskListActivity.this,
																LoginManager.userId,
																listUsers);
				checkTaskUserDialog.setOnOkListener(new CheckTaskUserDialog.OnOkListener() {
					
					@Override
					public void onOk(long checkedUserId, String checkedUsername) {
						// 修改mUserId和mUsername后，根据这两个数据重新获取数据并刷新界面
						mUserId = checkedUserId;
						mUsername = checkedUsername;
						// lastCheckedPagerIndex is not reset here, so the new child's pages open
						// at the same tab position.
						loadData();
					}
				});
				checkTaskUserDialog.showDialog();
			}
		});

		mPstsPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 某个Pager页被选中时，刷新数据
				lastCheckedPagerIndex = position;
				// The position is checked against the current page list before the cast and
				// lookup.
				if (position <= (mlistLabelTaskPagers.size()-1))
				{
					currentCheckedPager = (LabelTaskListPager) mlistLabelTaskPagers.get(position);
					if(currentCheckedPager.getListAdapter() != null)
					{
						// Redraws the newly shown page so it reflects the current static mode,
						// since a mode switch only refreshes the page that was visible at the
						// time.
						currentCheckedPager.getListAdapter().notifyDataSetChanged();
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		// 编辑任务内容
		mTvEditHousework.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// currentCheckedPager stays null until the first task pages are shown.
				if (currentCheckedPager == null)
				{
					return;
				}
				
				// Switching mode changes the static field that every LabelTaskListAdapter reads.
				// Only the current page is notified at the end of this handler; other pages pick
				// up the change when they are selected.
				if(LabelTaskListAdapter.taskListMode == LabelTaskListAdapter.TASK_LIST_MODE_VIEW)
				{
					// 如果当前为显示模式：切换为编辑模式
					LabelTaskListAdapter.taskListMode = LabelTaskListAdapter.TASK_LIST_MODE_EDIT;
					mTvEditHousework.setText("完成");
					mIvAddHousework.setVisibility(View.GONE);
					mIvDeleteHousework.setVisibility(View.VISIBLE);
				}
				else
				{
					// 如果当前为编辑模式：切换为显示模式
					LabelTaskListAdapter.taskListMode = LabelTaskListAdapter.TASK_LIST_MODE_VIEW;
					
					// -1 marks "no task selected"; the delete handler acts only on ids of 0 or
					// more.
					if(currentCheckedPager.getListAdapter() != null)
					{
						// 取消选中的任务id
						currentCheckedPager.getListAdapter().checkedTaskId = -1;
					}
					
					mTvEditHousework.setText("编辑");
					mIvAddHousework.setVisibility(View.VISIBLE);
					mIvDeleteHousework.setVisibility(View.GONE);
					
					// 把时间修改的房务信息上传到服务器
					final ArrayList<OneUserTaskBean> updateTimeList = currentCheckedPager.getListAdapter().updateTimeList;
					// Only the time changes collected by the current page's adapter are uploaded.
					// On success the data is reloaded and the list cleared; on failure the list is
					// kept, so the next time edit mode is left the same changes are sent again.
					if(updateTimeList != null && updateTimeList.size() > 0)
					{
						// 如果当前修改时间的房务列表不为null，且列表的大小大于0：上传最新的房务时间
						
						// 提交房务修改时间的房务列表
						ArrayList<HouseworkInfoList.HouseworkInfoBean> updateTimeList2 = new ArrayList<HouseworkInfoList.HouseworkInfoBean>();
						HouseworkInfoList houseworkInfoList = new HouseworkInfoList();
						HouseworkInfoList.HouseworkInfoBean houseworkInfoBean2;
						for (OneUserTaskBean oneUserTaskBean : updateTimeList) {
							houseworkInfoBean2 = houseworkInfoList.new HouseworkInfoBean();
							houseworkInfoBean2.id = oneUserTaskBean.id;
							houseworkInfoBean2.name = oneUserTaskBean.name;
							// Every uploaded item carries the fixed type string "PT" rather than
							// the task's numeric group_type.
							houseworkInfoBean2.group_type = "PT";
							houseworkInfoBean2.earn_time = oneUserTaskBean.earn_time;
							houseworkInfoBean2.date_joined = oneUserTaskBean.date_joined;
							houseworkInfoBean2.creator = oneUserTaskBean.creator;
							houseworkInfoBean2.child_name = oneUserTaskBean.child_name;
							
							updateTimeList2.add(houseworkInfoBean2);
						}
						
						UpdateHouseworkTimeProtocol updateHouseworkTimeProtocol = new UpdateHouseworkTimeProtocol(updateTimeList2);
						updateHouseworkTimeProtocol.execute(new BaseHttpProtocol.IResultExecutor<ArrayList<HouseworkInfoList.HouseworkInfoBean>>() {

							@Override
							public void execute(
									ArrayList<HouseworkInfoList.HouseworkInfoBean> dataBean,
									int protocolNum) {
								loadData();
								ToastUtils.shortToast("修改时间成功");
								
								// Clearing after success keeps the same changes from being
								// uploaded twice while this adapter is still in use.
								updateTimeList.clear();
							}
							
							@Override
							public void executeResultError(String resultError, int protocolNum) {
								ToastUtils.shortToast("修改时间失败");
							}
						});
					}
					else
					{
						// 如果updateTimeList为null或updateTimeList.size()为0，则刷新数据
						loadData();
						ToastUtils.shortToast("编辑完成");
					}
				}
				
				// This runs after both branches, so the page redraws in its new mode at once,
				// before any reload replaces it.
				if(currentCheckedPager.getListAdapter() != null)
				{
					// 刷新当前Pager的显示
					currentCheckedPager.getListAdapter().notifyDataSetChanged();
				}
			}
		});
		
		// 添加家庭服务任务的数据
		mIvAddHousework.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// -1 means no child has been loaded yet, either from the Intent or from the family
				// list.
				if(mUserId == -1)
				{
					ToastUtils.shortToast("请选择孩子");
				}
				else
				{
					// 添加一个房务任务
					Intent intentAddTaskActivity = new Intent(CommonUtils.getContext(),AddTaskActivity.class);
					intentAddTaskActivity.putExtra(USER_ID,mUserId);
					// AddTaskActivity receives the child id; its result is handled in
					// onActivityResult.
					startActivityForResult(intentAddTaskActivity, REQUEST_CODE_ADD_TASK);
				}
			}
		});
		
		// 删除家庭服务任务的数据
		mIvDeleteHousework.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentCheckedPager.getListAdapter() != null)
				{
					long checkedHouseworkId = currentCheckedPager.getListAdapter().checkedTaskId;
					// checkedTaskId is the task chosen in the current page's adapter while in edit
					// mode; -1 or any negative value skips deletion.
					if(checkedHouseworkId >= 0)
					{
						DeleteOneHouseworkProtocol deleteOneHouseworkProtocol = new DeleteOneHouseworkProtocol(checkedHouseworkId);
						deleteOneHouseworkProtocol.execute(new BaseHttpProtocol.IResultExecutor<DeleteHouseworkResult>() {

							@Override
							public void execute(DeleteHouseworkResult dataBean,
									int protocolNum) {
								// Reloading rebuilds the pages. The static mode is left as EDIT,
								// so the new pages still show delete selection.
								loadData();
								ToastUtils.shortToast("删除成功");
							}
							
							@Override
							public void executeResultError(String resultError,
									int protocolNum) {
								ToastUtils.shortToast("删除失败");
							}
						});
					}
				}
			}
		});
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// All three conditions are needed; a cancel or any other result leaves the list as it is.
		if (requestCode == REQUEST_CODE_ADD_TASK && resultCode == RESULT_CODE_ADD_TASK && data != null)
		{
			// 添加任务成功返回后，重新获取数据
			loadData();
		}
	}
}
