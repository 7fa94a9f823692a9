/*
 * A compound image button: it inflates its own layout, reads its options from the AddImageBtn XML
 * attributes, and on tap either previews the current image or asks the hosting BaseActivity's pick
 * image helper to offer image sources. setImage stores a path and swaps the add button for the
 * image, mask and optional delete icon. reset reverses that swap and clears the path. Tapping the
 * delete icon resets the widget and reports an empty selection to the ImageSelectedListener
 * registered through withSelectedListener.
 */
package com.torlenor.sxgphone.common.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.torlenor.sxgphone.common.R
import com.torlenor.sxgphone.common.pojo.DataDto
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.util.GlideUtil
import com.torlenor.sxgphone.common.util.navPage
import com.torlenor.sxgphone.common.util.setOnClick
import java.io.File

/**
 * @description 复合按钮控件 新增加标签
 *
 */
class AddImageBtn @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs), View.OnClickListener {

    /**
     * 图片选择后回调
     */
    var selectedListener: ImageSelectedListener? = null
        private set

    /**
     * 是否可以从图库选图片
     */
    private var canPickFromGallery: Boolean? = false

    /**
     * 是否需要裁剪
     */
    private var needCrop: Boolean? = false

    /**
     * 选中图片地址
     */
    var mPath: String? = ""

    /**
     * 输出裁剪文件宽度
     */
    var cropWidth: Int = 0
        private set

    /**
     * 输出裁剪文件高度
     */
    var cropHeight: Int = 0
        private set


    /**
     * Read from the customTakePhoto attribute and passed on to showImageSource; stays false when
     * no attributes are given.
     */
    private var customTakePhoto: Boolean = false



    /**
     * When true, a tap with a non-blank path opens the preview instead of the picker, and
     * getShowImage shows the delete icon.
     */
    var showdelImg: Boolean = false

    /**
     * Passed to showImageSource; stays true when the attribute is missing or attrs is null.
     */
    var needShowPickImg: Boolean = true


    /**
     * 选图标
     */
    var backIconId: Int = R.mipmap.icon_add_image
        private set
    init {
        // 设置视图布局
        LayoutInflater.from(context).inflate(R.layout.common_widget_add_img_btn, this, true)
        // Without attrs every option keeps its field default, and the label, colour and icon are
        // whatever the inflated layout gives.
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AddImageBtn)
            val add_img_btn = findViewById(R.id.addImgBtn) as MyLinearLayout

            val btnName = typedArray.getString(R.styleable.AddImageBtn_lable)
            add_img_btn.setTitle(btnName)

            val uploadFlag = findViewById(R.id.uploadFlag) as ImageView
            uploadFlag.visibility = if (typedArray.getBoolean(R.styleable.AddImageBtn_show_flag, false)) View.VISIBLE else View.GONE

            // 是否使用自定义拍照
            customTakePhoto = typedArray.getBoolean(R.styleable.AddImageBtn_customTakePhoto, false)

            // 支持图片点击查看、删除
            showdelImg = typedArray.getBoolean(R.styleable.AddImageBtn_showdelImg, false)

            //显示从图库选择按钮
            canPickFromGallery = typedArray.getBoolean(R.styleable.AddImageBtn_can_pick_gallery, false)

            //图片裁剪
            needCrop = typedArray.getBoolean(R.styleable.AddImageBtn_need_crop, false)

            val defaultColor = Color.parseColor("#b3b3b3")
            val txtColor = typedArray.getColor(R.styleable.AddImageBtn_txtColor, defaultColor)
            add_img_btn.setTitleColor(txtColor)

            // The crop size is read only when cropping is on; otherwise both values stay 0, and a
            // later setNeedCrop call does not read them.
            if(needCrop!!){
                //图片裁剪
                cropWidth = typedArray.getDimensionPixelSize(R.styleable.AddImageBtn_crop_out_width,0)
                cropHeight = typedArray.getDimensionPixelSize(R.styleable.AddImageBtn_crop_out_height,0)
            }

            backIconId = typedArray.getResourceId(R.styleable.AddImageBtn_addimgbtn_icon_image, R.mipmap.icon_add_image)
            add_img_btn.setIconImage(backIconId);

            needShowPickImg = typedArray.getBoolean(R.styleable.AddImageBtn_show_pickimg, true)
            // The typed array must be recycled after its last read, so every attribute is read
            // above this line.
            typedArray.recycle()

        }
        // Null makes this widget's onClick the handler; during construction the widget has no
        // parent yet, so getRootView() returns the widget itself.
        setClickListener(null)

        //图片删除
        findViewById<View>(R.id.iv_del).setOnClick {
            // Acts only when a listener is registered. reset clears mPath and restores the add
            // state, then the listener receives empty strings and File("") as the removal result.
            selectedListener?.let {
                reset()
                it.handleImageSelect(this, "", File(""), "")

            }

        }
    }

    fun setNeedCrop(needCrop: Boolean?) {
        this.needCrop = needCrop
    }

    /**
     * 给控件注册图片选择监听
     */
    public fun withSelectedListener(listener: ImageSelectedListener): AddImageBtn {
        this.selectedListener = listener
        return this;
    }

    fun setClickListener(listener: View.OnClickListener?) {
        // A non-null listener replaces this widget's own onClick, so neither the preview nor the
        // picker runs on tap.
        listener?.let {
            getRootView().setOnClickListener(it)
        }
        if(listener == null){
            getRootView().setOnClickListener(this)
        }
    }

    override fun onClick(view: View) {
        // 查看图片
        if (showdelImg) {
            // A null or blank path falls through to the picker, so after reset a tap opens the
            // picker again.
            if (mPath != null && !mPath!!.isBlank()) {
                val imgids = ArrayList<String>()
                imgids.add(mPath!!)
                navPage(context,"/comm/PagerImageActivity",mapOf(
                        "imgids" to DataDto<String>(imgids)
                ))
                return
            }
        }
        // Outside the preview case, only a BaseActivity context can show the picker; with any
        // other context a tap does nothing.
        val activity = context as? BaseActivity
        activity?.let {
            it.clearFocusAndHideKeyboard()
            var pickImageHelper = it.basePresenter.getPickImageHelper()
            pickImageHelper?.let {
                it.showImageSource(this,canPickFromGallery,customTakePhoto,needShowPickImg)
            }
        }

    }

    /**
     * 外层再设置图片
     */
    fun getShowImage(): ImageView {
        // Calling this switches the widget to its image-showing state even before any image has
        // loaded.
        findViewById<View>(R.id.addImgBtn).visibility = View.GONE

        findViewById<View>(R.id.showImage).visibility = View.VISIBLE
        findViewById<View>(R.id.water_mask_bg).visibility = View.VISIBLE
        findViewById<View>(R.id.iv_del).visibility =if (showdelImg) View.VISIBLE else View.GONE

        return (findViewById(R.id.showImage) as ImageView)
    }

    /**
     * 图片选择后回调
     */
    interface ImageSelectedListener {
        fun handleImageSelect(buttonView: AddImageBtn, resultCode: String, file: File, path: String)
    }


    /**
     * 设置图片
     */
    fun setImage(path:String?){
        this.mPath = path
        // mPath is set before loading so that onClick can preview it; a null path goes to the
        // loader unchanged.
        GlideUtil.loadImage(path, getShowImage())
    }

     /**
     * 重置状态
     */
    fun reset(){
        this.mPath = ""
        findViewById<View>(R.id.addImgBtn).visibility = View.VISIBLE

        findViewById<View>(R.id.showImage).visibility = View.GONE
        findViewById<View>(R.id.water_mask_bg).visibility = View.GONE
        findViewById<View>(R.id.iv_del).visibility = View.GONE
    }

    fun setAddImgLabel(title:String){
        val addImgBtn = findViewById(R.id.addImgBtn) as MyLinearLayout
        addImgBtn.setTitle(title)
    }
}
