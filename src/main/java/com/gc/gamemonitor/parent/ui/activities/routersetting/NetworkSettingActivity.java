/*
 * Hosts the router settings screen: a ViewPager with four pages added in a fixed order, and three
 * tab rows of icon and text above it. onCreate must call findViews before initData and
 * initListener, because both use the view fields it fills. Each tab click sets all three icons and
 * text colors, then jumps to that tab's page index. The fourth page has no tab of its own:
 * gotoUpdatePwdPager opens it with the system tab shown as selected, and backFromUpdatePwdPager
 * returns to the system page.
 */
package com.gc.gamemonitor.parent.ui.activities.routersetting;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.ui.adapter.RouterSettingPagerAdapter;
import com.gc.gamemonitor.parent.ui.pagers.RouterNetworkSettingPager;
import com.gc.gamemonitor.parent.ui.pagers.RouterSysSettingPager;
import com.gc.gamemonitor.parent.ui.pagers.RouterUpdatePwdPager;
import com.gc.gamemonitor.parent.ui.pagers.RouterWifiSettingPager;
import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;

import java.util.ArrayList;

public class NetworkSettingActivity extends BaseActivity
{

    private ViewPager mVpPagers;
    private LinearLayout mLlNetworkSetting;
    private LinearLayout mLlWifiSetting;
    private LinearLayout mLlSysSetting;
    private ImageView mIvNetworkIcon;
    private ImageView mIvWifiIcon;
    private ImageView mIvSysIcon;
    private TextView mTvNetworkText;
    private TextView mTvWifiText;
    private TextView mTvSysText;

    /**
     * Owned by this activity and handed to the pager adapter in initData; the order of entries
     * decides each page's index.
     */
    private ArrayList<BasePager> listPagers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before findViews runs, otherwise every findViewById call there
        // returns null.
        setContentView(R.layout.activity_network_setting);

        findViews();

        initData();

        initListener();
    }

    private void findViews()
    {
        mVpPagers = (ViewPager) findViewById(R.id.vp_pagers);
        mLlNetworkSetting = (LinearLayout) findViewById(R.id.ll_network_setting);
        mLlWifiSetting = (LinearLayout) findViewById(R.id.ll_wifi_setting);
        mLlSysSetting = (LinearLayout) findViewById(R.id.ll_sys_setting);

        mIvNetworkIcon = (ImageView) findViewById(R.id.iv_network_icon);
        mIvWifiIcon = (ImageView) findViewById(R.id.iv_wifi_icon);
        mIvSysIcon = (ImageView) findViewById(R.id.iv_sys_icon);

        mTvNetworkText = (TextView) findViewById(R.id.tv_network_text);
        mTvWifiText = (TextView) findViewById(R.id.tv_wifi_text);
        mTvSysText = (TextView) findViewById(R.id.tv_sys_text);
    }

    private void initData()
    {
        // Insertion order fixes the indexes used by setCurrentItem: 0 network, 1 Wi-Fi, 2 system,
        // 3 password change.
        listPagers.add(new RouterNetworkSettingPager(this));
        listPagers.add(new RouterWifiSettingPager(this));
        listPagers.add(new RouterSysSettingPager(this));
        listPagers.add(new RouterUpdatePwdPager(this));

        // All four pages are added before the adapter is set, so the pager sees the full list from
        // its first layout.
        mVpPagers.setAdapter(new RouterSettingPagerAdapter(listPagers));

    }

    private void initListener()
    {
        mLlNetworkSetting.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                checkedNetworkSetting();
            }
        });

        mLlWifiSetting.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                checkedWifiSetting();
            }
        });

        mLlSysSetting.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                checkedSysSetting();
            }
        });
    }

    /**
     * Gives the selected icon and color to the network tab and the unselected ones to the other
     * two, then shows page 0; false skips the scroll animation.
     */
    private void checkedNetworkSetting()
    {
        setTabIcon(R.mipmap.router_network_selected, R.mipmap.router_wifi_unselected, R.mipmap.router_sys_unselected);
        setTabTextColor(0xff76a9fd, 0xffd1dae9, 0xffd1dae9);
        mVpPagers.setCurrentItem(0,false);
    }

    /**
     * Same pattern as the network tab, with the Wi-Fi tab selected and page 1 shown.
     */
    private void checkedWifiSetting()
    {
        setTabIcon(R.mipmap.router_network_unselected, R.mipmap.router_wifi_selected, R.mipmap.router_sys_unselected);
        setTabTextColor(0xffd1dae9, 0xff76a9fd, 0xffd1dae9);
        mVpPagers.setCurrentItem(1,false);
    }

    /**
     * Same pattern again, with the system tab selected and page 2 shown.
     */
    private void checkedSysSetting()
    {
        setTabIcon(R.mipmap.router_network_unselected, R.mipmap.router_wifi_unselected, R.mipmap.router_sys_selected);
        setTabTextColor(0xffd1dae9, 0xffd1dae9, 0xff76a9fd);
        mVpPagers.setCurrentItem(2,false);
    }

    /**
     * Takes one drawable resource per tab, so each caller sets all three icons at once and no tab
     * keeps a stale selected icon.
     */
    private void setTabIcon(int networkIcon, int wifiIcon, int sysIcon)
    {
        mIvNetworkIcon.setImageResource(networkIcon);
        mIvWifiIcon.setImageResource(wifiIcon);
        mIvSysIcon.setImageResource(sysIcon);
    }

    /**
     * Colors are ARGB ints; the callers pass 0xff76a9fd for the chosen tab and 0xffd1dae9 for the
     * other two.
     */
    private void setTabTextColor(int networkTabText, int wifiTabText, int sysTabText)
    {
        mTvNetworkText.setTextColor(networkTabText);
        mTvWifiText.setTextColor(wifiTabText);
        mTvSysText.setTextColor(sysTabText);
    }

    /**
     * Index 3 has no tab, so this reuses the system tab's selected icon and color while the
     * password page is shown.
     */
    public void gotoUpdatePwdPager()
    {
        setTabIcon(R.mipmap.router_network_unselected, R.mipmap.router_wifi_unselected, R.mipmap.router_sys_selected);
        setTabTextColor(0xffd1dae9, 0xffd1dae9, 0xff76a9fd);

        mVpPagers.setCurrentItem(3, false);
    }

    public void backFromUpdatePwdPager()
    {
        // Goes back to page 2 along the same path as a click on the system tab, so the tab look
        // and the page stay in step.
        checkedSysSetting();
    }
}
