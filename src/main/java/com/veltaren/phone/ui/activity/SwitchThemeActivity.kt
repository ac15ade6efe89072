/*
 * Shows three theme preview images in a ViewPager2 that appears to loop both ways, and lets the
 * user confirm one as the app theme. initData fills the image list, attaches the adapter and page
 * transformer, and registers a page callback that recolours the switch button and header for the
 * selected theme. It then jumps to the stored theme's page. Tapping the button opens a confirm
 * dialog that is built once and reused; on confirm the pager's current index becomes the theme id
 * through the application object.
 */
package com.veltaren.phone.ui.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.hjq.base.BaseDialog
import device.storage.ThemeConfig
import com.veltaren.phone.R
import com.veltaren.phone.app.AppActivity
import com.veltaren.phone.app.AppApplication
import app.ui.adapter.ScalePageTransformer
import com.veltaren.phone.ui.adapter.ThemeViewpagerAdapter
import com.veltaren.phone.ui.dialog.ConfirmHintDialog

/**
 * @desc 切换皮肤
 */
class SwitchThemeActivity : AppActivity() {

    /**
     * Preview images in theme order: index i here is theme id i in every `when` below.
     */
    val data: ArrayList<Int> = ArrayList()

    //起始位置偏移量，使页面可以向两边循环滑动
    var positionOffset = 0

    /**
     * Built on the first button tap and kept for later taps, so the listener is attached only
     * once.
     */
    var mConfirmHintDialog: BaseDialog? = null
    var mConfirmHintDialogBuilder: ConfirmHintDialog.Builder? = null

    /**
     * Lazy lookups, valid only after the layout is set; the `!!` throws if an id is absent from
     * the layout.
     */
    private val viewPager: ViewPager2 by lazy { findViewById<ViewPager2>(R.id.viewPager)!! }
    private val btnSwitch: View by lazy { findViewById<View>(R.id.btnSwitch)!! }
    private val topBg: View by lazy { findViewById<View>(R.id.topBg)!! }

    override fun getLayoutId(): Int {
        return R.layout.activity_switch_theme
    }

    override fun initView() {
    }

    override fun initData() {
        val themeViewpagerAdapter =  ThemeViewpagerAdapter(this)
        data.add(R.mipmap.img_colorchoice_blue)
        data.add(R.mipmap.img_colorchoice_blackgold)
        data.add(R.mipmap.img_colorchoice_orange)
        // With 3 images the offset is 300000, and 300000 % 3 == 0, so positionOffset + k maps back
        // to image k.
        positionOffset = data.size * 100000//直接100000，确保用户不会向前滑动100000次
        themeViewpagerAdapter.setData(data)
        viewPager.adapter = themeViewpagerAdapter

        // 切换动画
        viewPager.setPageTransformer(ScalePageTransformer())

        //解决滑动时当前的item之外的两边的item被裁剪的问题
        val child = viewPager.getChildAt(0)
        // The cast assumes the pager's first child is its internal RecyclerView.
        val recyclerView = child as RecyclerView
        val padding = resources.getDimensionPixelSize(R.dimen.dp_70)
        val topPadding = resources.getDimensionPixelSize(R.dimen.dp_38)
        val bottomPadding = resources.getDimensionPixelSize(R.dimen.dp_52)
        //设置padding
        recyclerView.setPadding(padding, topPadding, padding, bottomPadding)
        // With clipToPadding off, neighbouring pages draw inside the side padding and peek in
        // beside the current one.
        recyclerView.clipToPadding = false

        //监听
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // For example, position 300001 gives 300001 % 3 == 1, the black-gold theme.
                val realPositon = position % data.size
                when(realPositon) {
                    0 -> {
                        btnSwitch.setBackgroundResource(R.drawable.btn_ff3e86f7_round_4dp)
                        topBg.setBackgroundResource(R.drawable.switch_theme_ff3e86f7_top_bg)
                    }
                    1 -> {
                        btnSwitch.setBackgroundResource(R.drawable.btn_000000_round_4dp)
                        topBg.setBackgroundResource(R.drawable.switch_theme_ffe1c07c_top_bg)
                    }
                    2 -> {
                        btnSwitch.setBackgroundResource(R.drawable.btn_fd9e32_round_4dp)
                        topBg.setBackgroundResource(R.drawable.switch_theme_ffeca24b_top_bg)
                    }
                }
            }
        })

        // Sends taps on the button to onClick.
        setOnClickListener(btnSwitch)

        //当前item定位为：偏移 + 当前主题
        when(ThemeConfig.themeId) {
            // Selecting the page fires onPageSelected, which sets the matching colours. Ids other
            // than 0 to 2 leave the pager where it is.
            0 -> viewPager.setCurrentItem(positionOffset + 0)
            1 -> viewPager.setCurrentItem(positionOffset + 1)
            2 -> viewPager.setCurrentItem(positionOffset + 2)
        }
    }

    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.btnSwitch -> {
                showSwitchThemeDialog()
            }
        }
    }

    private fun showSwitchThemeDialog() {
        // 判断当前皮肤类型
        var buttonBackground = R.drawable.btn_ff3e86f7_round_4dp
        // Keeps the blue default if the index is outside 0 to 2.
        when(viewPager.currentItem % data.size) {
            0 -> buttonBackground = R.drawable.btn_ff3e86f7_round_4dp
            1 -> buttonBackground = R.drawable.btn_000000_round_4dp
            2 -> buttonBackground = R.drawable.btn_fd9e32_round_4dp
        }

        // 显示确认对话框
        if (null == mConfirmHintDialog) {
            mConfirmHintDialogBuilder = ConfirmHintDialog.Builder(context)
            mConfirmHintDialogBuilder!!.setCancel(resources.getString(R.string.cancel))
            mConfirmHintDialogBuilder!!.setConfirm(resources.getString(R.string.ok))
            mConfirmHintDialogBuilder!!.setConfirmBackground(buttonBackground)
            mConfirmHintDialogBuilder!!.setMessage(resources.getString(R.string.restart_take_effect))
            mConfirmHintDialogBuilder!!.setListener(object : ConfirmHintDialog.Listener {
                override fun onCancel(dialog: BaseDialog) {
                    dialog.dismiss()
                }

                // Reads currentItem when confirm is tapped, so a swipe after the dialog opened
                // still counts. The dialog message says a restart is needed for the change to take
                // effect.
                override fun onConfirm(dialog: BaseDialog) {
                    dialog.dismiss()

                    // 更新主题
                    when(viewPager.currentItem % data.size) {
                        0 -> AppApplication.getInstance().setThemeId(0)
                        1 -> AppApplication.getInstance().setThemeId(1)
                        2 -> AppApplication.getInstance().setThemeId(2)
                    }
                }
            })
            mConfirmHintDialog = mConfirmHintDialogBuilder!!.create()
        }
        // Set again on every show, because the builder block above runs only on the first tap with
        // that tap's colour.
        mConfirmHintDialogBuilder!!.setConfirmBackground(buttonBackground)
        mConfirmHintDialog!!.show()
    }

    /**
     * False gives light status bar icons.
     */
    override fun isStatusBarDarkFont(): Boolean {
        return false
    }
}
