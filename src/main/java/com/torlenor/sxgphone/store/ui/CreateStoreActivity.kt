/*
 * Drives a store form that either creates a new store or, when a StoreInfo is injected, edits only
 * the settlement bank account of an existing one. initViews picks the mode from storeInfo. Create
 * mode builds a CreateStoreReq and edit mode builds an UploadAccountReq, and only that one request
 * is non-null for the rest of the screen's life. Text fields, the account-type radio group, the
 * address and bank pickers and the image buttons write their values into whichever request exists
 * through null-safe calls, so the same handlers serve both modes. The submit branch of onClick
 * then hands the filled request to StoreInfoPresenter.
 */
package com.torlenor.sxgphone.store.ui

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.RadioGroup
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.adapter.BaseRecyclerAdapter
import com.torlenor.sxgphone.common.ui.adapter.SmartViewHolder
import com.torlenor.sxgphone.common.ui.widget.AddImageBtn
import com.torlenor.sxgphone.common.ui.widget.CommonEditLayout
import com.torlenor.sxgphone.common.ui.widget.MyAddressPicker
import com.torlenor.sxgphone.common.ui.widget.OptionItem
import com.torlenor.sxgphone.common.ui.widget.OptionPicker
import com.torlenor.sxgphone.common.ui.widget.SpinnerTextView
import com.torlenor.sxgphone.common.util.AddressJsonParseUtil
import com.torlenor.sxgphone.common.util.GlideUtil
import com.torlenor.sxgphone.common.util.showToast
import com.torlenor.sxgphone.store.R
import com.torlenor.sxgphone.store.mvp.StoreInfoPresenter
import com.torlenor.sxgphone.store.network.StoreNetwork
import com.torlenor.sxgphone.store.network.request.CreateStoreReq
import com.torlenor.sxgphone.store.network.request.UploadAccountReq
import com.torlenor.sxgphone.store.pojo.BankInfo
import com.torlenor.sxgphone.store.pojo.StoreInfo
import java.io.File

@Route(path = "/store/createStore")
class CreateStoreActivity : BaseActivity(), AddImageBtn.ImageSelectedListener {

    /**
     * Store to edit; null means create mode. initTitle, initViews and onClick each test its
     * nullness to choose their branch.
     */
    @JvmField
    @Autowired(name = "storeInfo")
    var storeInfo: StoreInfo? = null
    /**
     * Read only when building the create request.
     */
    @JvmField
    @Autowired(name = "agencyCode")
    var agencyCode: String? = null

    /**
     * Built on the first tap of st_ssq and kept afterwards. It stays null if the address data
     * fails to load or no provinces exist, so a later tap tries to build it again.
     */
    private var regionPicker: MyAddressPicker? = null
    /**
     * Same lazy build as regionPicker, but in bank mode for the bank address.
     */
    private var bankRegionPicker: MyAddressPicker? = null

    private val presenter = StoreInfoPresenter(this)
    /**
     * Non-null only in create mode; edit mode never assigns it, so every storeRequest?. write
     * there does nothing.
     */
    private var storeRequest: CreateStoreReq? = null
    /**
     * Non-null only in edit mode; in create mode every uploadAccountReq?. write does nothing.
     */
    private var uploadAccountReq: UploadAccountReq? = null
    /**
     * Four image slots for the store photos shown by headPicAdapter, where an empty string marks a
     * slot with no image. Slot 0 is the head image and slots 1 to 3 are inner images.
     */
    private var selectedImages= arrayListOf("", "", "", "")
    private var headPicAdapter: BaseRecyclerAdapter<String>? = null
    private var bankPicker: OptionPicker? = null
    /**
     * Cache for queryBankList. It stays empty until a non-empty list arrives, so showBankPicker
     * fetches again on each tap until then.
     */
    private var bankList: List<BankInfo> = mutableListOf()
    /**
     * True when the company account radio button is checked. It drives updateCompanyAccountFields
     * and the bankAccountType code, "1" for company and "0" otherwise.
     */
    private var companyAccount = false
    override fun shouldInjectRoutes(): Boolean {
       return true
    }
    /**
     * Routes each field's text by view id into the request fields. Bank fields write to both
     * requests, but only the non-null one takes the value. Name and address detail go only to the
     * create request because those fields are read-only in edit mode.
     */
    private val editTextListener = object : CommonEditLayout.IEditTextChangeListener{
        override fun handleText(editText: CommonEditLayout, text: String) {
            when(editText.id){
                R.id.store_name -> {
                    storeRequest?.name = text
                }
                R.id.comm_ed_adress_detail -> {
                    storeRequest?.detail = text
                }
                R.id.comm_bankDeposit -> {
                    storeRequest?.bankDeposit = text
                    uploadAccountReq?.bankDeposit = text
                }
                R.id.comm_bankAccountName -> {
                    storeRequest?.bankAccountName = text
                    uploadAccountReq?.bankAccountName = text
                }
                R.id.comm_bankAccount -> {
                    storeRequest?.bankAccount = text
                    uploadAccountReq?.bankAccount = text
                }
                R.id.comm_bankDepositCode -> {
                    storeRequest?.bankDepositCode = text
                    uploadAccountReq?.bankDepositCode = text
                }
                R.id.comm_bankClearCode -> {
                    storeRequest?.bankClearCode = text
                    uploadAccountReq?.bankClearCode = text
                }
                R.id.comm_ed_bosschanel -> {
                    storeRequest?.bossChannelCode = text
                    uploadAccountReq?.bossChannelCode = text
                }
            }
        }
    }
    override fun createContentView(viewGroup: ViewGroup): View {
        return View.inflate(this, R.layout.store_activity_create_store,viewGroup)
    }

    override fun initTitle() {

        // Create mode gets the create title and a bottom padding of activity_horizontal_margin;
        // edit mode gets the update title and no bottom padding.
        titleBar.setTitle(if (storeInfo == null) R.string.createstore_str_title else R.string.createstore_str_update_store)

        val llContainer = findViewById<LinearLayout>(R.id.ll_createstore_content)
        llContainer.setPadding(0,0,0,if(storeInfo == null) resources.getDimension(R.dimen.activity_horizontal_margin).toInt() else 0)
    }

    override fun initViews() {

        // In create mode the region can be picked, and the company fields start hidden because
        // companyAccount is still false. The new request starts as a personal account.
        if(storeInfo == null) {
            findViewById<SpinnerTextView>(R.id.st_ssq).setCanSelect(true)
            updateCompanyAccountFields()
            // storeInfo is always null on this branch.
            val req = presenter.buildCreateStoreReq(storeInfo,agencyCode)
            req.isCompanyBankAccount = false
            this.storeRequest = req
            findViewById<Button>(R.id.submit_create_store).setText(resources.getString(R.string.store_str_create))
        }else{
            // In edit mode, name and address are shown read-only and the head-picture section is
            // hidden, so only bank account data can change.
            uploadAccountReq = presenter.buildUploadAccountReq(storeInfo!!)
            findViewById<CommonEditLayout>(R.id.store_name).setEditable(false).setRequired().setClearable(false).setValues(storeInfo!!.name)
            findViewById<SpinnerTextView>(R.id.st_ssq).setCanSelect(false)
            findViewById<SpinnerTextView>(R.id.st_ssq).setValue("${storeInfo!!.province}${storeInfo!!.city}${storeInfo!!.district}")
            findViewById<CommonEditLayout>(R.id.comm_ed_adress_detail).setEditable(false).setRequired().setClearable(false).setValues(storeInfo!!.detail)
            findViewById<CommonEditLayout>(R.id.comm_ed_bosschanel).setValues(storeInfo!!.bossChannelCode)
            if (!storeInfo!!.bankProvince.isNullOrEmpty() && !storeInfo!!.bankCity.isNullOrEmpty()){
                findViewById<SpinnerTextView>(R.id.st_bankaddress).setValue(storeInfo!!.bankProvince + storeInfo!!.bankCity)
            }
            // An account type of "1" means company; any other value, including null, checks the
            // personal button. The check happens before the change listener is attached below, so
            // it does not rewrite the request.
            companyAccount = storeInfo!!.bankAccountType == "1"
            findViewById<RadioGroup>(R.id.rg_jszh).check(if(companyAccount) R.id.rb_gongsi else R.id.rb_geren)
            // Both calls run after companyAccount is set, since each reads it.
            updateCompanyAccountFields()
            fillBankFields()
           findViewById<LinearLayout>(R.id.ll_store_headpics).visibility = View.GONE
            findViewById<Button>(R.id.submit_create_store).setText(resources.getString(R.string.store_str_modify))
        }


        // Switching the account type rewrites companyAccount, then the flag and type code on
        // whichever request exists. For example, checking rb_gongsi sets isCompanyBankAccount to
        // true and bankAccountType to "1".
        findViewById<RadioGroup>(R.id.rg_jszh).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                clearFocusAndHideKeyboard()
                companyAccount = checkedId == R.id.rb_gongsi
                updateCompanyAccountFields()
               storeRequest?.isCompanyBankAccount = companyAccount
               storeRequest?.bankAccountType = if(storeRequest?.isCompanyBankAccount == true) "1" else "0"
               uploadAccountReq?.isCompanyBankAccount = companyAccount
               uploadAccountReq?.bankAccountType = if(uploadAccountReq?.isCompanyBankAccount == true) "1" else "0"
            }

        })
        findViewById<CommonEditLayout>(R.id.store_name).setTextChangeListener(editTextListener)
        findViewById<CommonEditLayout>(R.id.comm_ed_bosschanel).setTextChangeListener(editTextListener)
        findViewById<CommonEditLayout>(R.id.comm_ed_adress_detail).setTextChangeListener(editTextListener)
        findViewById<CommonEditLayout>(R.id.comm_bankDeposit).setTextChangeListener(editTextListener)
        findViewById<CommonEditLayout>(R.id.comm_bankAccountName).setTextChangeListener(editTextListener)
        findViewById<CommonEditLayout>(R.id.comm_bankAccount).setTextChangeListener(editTextListener)
        findViewById<CommonEditLayout>(R.id.comm_bankClearCode).setTextChangeListener(editTextListener)
        findViewById<CommonEditLayout>(R.id.comm_bankDepositCode).setTextChangeListener(editTextListener)

        // The activity itself handles the account permission photo through handleImageSelect.
        findViewById<AddImageBtn>(R.id.ait_accountPermissionPhoto).withSelectedListener(this)

        // bindItem labels position 0 as the head image and the rest as inner images. It loads an
        // image only when the slot is non-empty and the button's preview view is visible. It also
        // registers a listener that writes a newly picked path back into that same slot.
        headPicAdapter = object : BaseRecyclerAdapter<String>(selectedImages,R.layout.store_headpic_item_layout){
            override fun bindItem(holder: SmartViewHolder, item: String?, position: Int) {
                val aib = holder.itemView.findViewById<AddImageBtn>(R.id.aib_storeheadpic)
                val label = if(position == 0){
                    getString(R.string.createstore_str_store_head_image)
                }else{
                    getString(R.string.createstore_str_store_inner_image)
                }
                aib.setAddImgLabel(label)
                if(selectedImages[position].isNotEmpty()) {
                    val currentImage = selectedImages[position]
                    currentImage?.let { imageUrl ->
                        aib.getShowImage().also {
                            if (it.visibility == View.VISIBLE) {
                                GlideUtil.loadImage(imageUrl, it)
                            }
                        }
                    }
                }
                aib.withSelectedListener(object : AddImageBtn.ImageSelectedListener{
                    override fun handleImageSelect(handleView: AddImageBtn, imagePath: String, imageFile: File, pickType: String) {
                        selectedImages[position] = imagePath
                    }

                })

            }

        }
        findViewById<GridView>(R.id.rc_storeheadpic).adapter = headPicAdapter
    }


    /**
     * Dispatches by view id after hiding the keyboard; any other id does nothing more.
     */
    fun onClick(v: View){

        clearFocusAndHideKeyboard()
        when (v.id) {
            R.id.submit_create_store -> {
                // In edit mode, a company account with no stored permission photo URL must have a
                // picked photo file that exists on disk. Otherwise a toast names the missing item
                // and nothing is sent.
                if(storeInfo != null){
                   if( uploadAccountReq?.isCompanyBankAccount == true && storeInfo!!.accountPermissionPhotoUrl.isNullOrBlank()){
                       if(uploadAccountReq?.accountPermissionPhoto?.exists() != true ){
                           showToast(this,BaseApplication.instance.getString(R.string.submit_file_null_hint) + BaseApplication.instance.getString(R.string.store_str_ait_accountPermissionPhoto))
                           return
                       }
                   }
                    presenter.uploadAccount(uploadAccountReq)
                }else{
                    // In create mode, the four image slots are copied into the request only at
                    // submit time, so every pick made up to then is included.
                    storeRequest?.let{
                        it.initPics(selectedImages)
                        presenter.createStore(it)
                    }
                }
            }
            R.id.st_ssq -> {
                // The picker is assigned inside the address load callback. The show call below
                // runs only if the picker is non-null at that point, and never while the activity
                // is finishing.
                if(regionPicker == null){
                    AddressJsonParseUtil.loadAddressJson(true,this@CreateStoreActivity,object :AddressJsonParseUtil.AddressJsonCallBack{
                        override fun onResult(pass: Boolean?) {
                            regionPicker = if(pass == true) {
                                buildAddressPicker(false)
                            }else{
                                null
                            }
                        }

                    })

                }

                if(!isFinishing){
                    regionPicker?.show()
                }

            }
            R.id.st_bankaddress -> {
                // Same lazy build as the region picker, but the picker is created in bank mode.
                if(bankRegionPicker == null){
                    AddressJsonParseUtil.loadAddressJson(true,this@CreateStoreActivity,object :AddressJsonParseUtil.AddressJsonCallBack{
                        override fun onResult(pass: Boolean?) {
                            bankRegionPicker = if(pass == true) {
                                buildAddressPicker(true)
                            }else{
                                null
                            }
                        }

                    })

                }

                if(!isFinishing){
                    bankRegionPicker?.show()
                }
            }
            R.id.st_bankname -> {
                showBankPicker()
            }
        }
    }

    // In bank mode only province and city are picked, for the bank address
    private fun buildAddressPicker(bankMode:Boolean) : MyAddressPicker? {
        // Returns null when no province data is loaded, which leaves the caller's picker null so
        // the next tap tries again.
        if(BaseApplication.instance.provinces.isEmpty()){
            return null
        }
        return MyAddressPicker(this,BaseApplication.instance.provinces).apply {
            setBankMode(bankMode)
            if(bankMode){
                // Bank mode writes only province and city, into both requests, and shows the two
                // names joined on st_bankaddress.
                setOnAddressPickListener(object : MyAddressPicker.OnAddressPickListener{
                    override fun onAddressPicked(province: String, city: String, county: String, areaId: String) {
                        findViewById<SpinnerTextView>(R.id.st_bankaddress).setValue(province + city)
                        storeRequest?.bankProvince = province
                        storeRequest?.bankCity = city
                        uploadAccountReq?.bankProvince = province
                        uploadAccountReq?.bankCity = city
                    }

                })
            }else {
                // Store address mode fills province, city, district and area code on the create
                // request only, since the region spinner cannot be selected in edit mode.
                setOnAddressPickListener(object : MyAddressPicker.OnAddressPickListener {
                    override fun onAddressPicked(province: String, city: String, county: String, areaId: String) {
                        findViewById<SpinnerTextView>(R.id.st_ssq).setValue(province + city + county)
                        storeRequest?.province = province
                        storeRequest?.city = city
                        storeRequest?.district = county
                        storeRequest?.areaCode = areaId
                    }
                })
            }
        }
    }

    /**
     * Only the account permission photo button reaches here, and its file goes into whichever
     * request exists. Head-picture buttons use their own listeners set in bindItem.
     */
    override fun handleImageSelect(handleView: AddImageBtn, imagePath: String, imageFile: File, pickType: String) {

        when(handleView.id){
            R.id.ait_accountPermissionPhoto ->{
                storeRequest?.accountPermissionPhoto = imageFile
                uploadAccountReq?.accountPermissionPhoto =imageFile
            }
        }

    }

    // Company-account fields are shown only for a company bank account
    private fun updateCompanyAccountFields() {
        // Called after every change of companyAccount so the ll_xkz section and the deposit fields
        // match the chosen account type.
        findViewById<LinearLayout>(R.id.ll_xkz).visibility = if(companyAccount) View.VISIBLE else View.GONE
        findViewById<CommonEditLayout>(R.id.comm_bankDeposit).visibility = if(companyAccount) View.VISIBLE else View.GONE
        findViewById<CommonEditLayout>(R.id.comm_bankDepositCode).visibility = if(!companyAccount) View.GONE else View.VISIBLE
    }

    // Fills the bank fields from the store being edited
    private fun fillBankFields() {
        // Reads storeInfo with !!, so it must only run in edit mode. Bank name, account name and
        // account number are always filled. Deposit, clear code, deposit code and the permission
        // photo are filled only for a company account.
        findViewById<SpinnerTextView>(R.id.st_bankname).setValue(storeInfo!!.bankName)
        findViewById<CommonEditLayout>(R.id.comm_bankAccountName).setValues(storeInfo!!.bankAccountName)
        findViewById<CommonEditLayout>(R.id.comm_bankAccount).setValues(storeInfo!!.bankAccount)
       if(companyAccount){
           val aib = findViewById<AddImageBtn>(R.id.ait_accountPermissionPhoto)
           val photoUrl = storeInfo!!.accountPermissionPhotoUrl
           photoUrl?.let { imageUrl ->
               aib.getShowImage().also {
                   if (it.visibility == View.VISIBLE) {
                       GlideUtil.loadImage(imageUrl, it)
                   }
               }
           }
           findViewById<CommonEditLayout>(R.id.comm_bankDeposit).setValues(storeInfo!!.bankDeposit)
           findViewById<CommonEditLayout>(R.id.comm_bankClearCode).setValues(storeInfo!!.bankClearCode)
           findViewById<CommonEditLayout>(R.id.comm_bankDepositCode).setValues(storeInfo!!.bankDepositCode)
       }
    }

    private fun showBankPicker() {
        // An empty cache triggers a network fetch. Options appear only once a non-empty list
        // arrives; an empty or non-list result shows nothing.
        if (bankList.isEmpty()) {
            StoreNetwork.queryBankList(object : BaseResponseObserver(this@CreateStoreActivity) {
                override fun onSuccess(response: BaseResponse<*>) {
                    // The as? cast only checks that result is a List, because element types are
                    // erased at runtime; a non-list gives null, which the next check treats like
                    // an empty list.
                    val list = response.result as? List<BankInfo>
                  if(list != null && list.isNotEmpty()){
                      bankList = list
                      showBankOptions(bankList)
                  }
                }
            })
        } else {
           showBankOptions(bankList)
        }
    }

    public fun showBankOptions(banks: List<BankInfo>) {
        // The picker is built once from the first list passed in; later calls reuse it and ignore
        // the banks argument.
        if(bankPicker == null){
            val options = mutableListOf<OptionItem>()
            banks.forEach {
                // Each bank's code becomes the option key and its value the shown text. The pick
                // listener stores the key as bankCode and the text as bankName on whichever
                // request exists.
                options.add(OptionItem(it.code,it.value))
            }
            bankPicker = OptionPicker(this,options,false).apply {
                setOnOptionPickListener(object :OptionPicker.OnOptionPickListener{
                    override fun onOptionPicked(option: OptionItem?, position: Int) {
                        option?.let {
                            findViewById<SpinnerTextView>(R.id.st_bankname).setValue(it.getValue())
                            storeRequest?.bankCode = it.getKey()
                            storeRequest?.bankName = it.getValue()
                            uploadAccountReq?.bankCode = it.getKey()
                            uploadAccountReq?.bankName = it.getValue()
                        }
                    }
                })
            }
        }
        if(!isFinishing){
            bankPicker?.show()
        }
    }
}
