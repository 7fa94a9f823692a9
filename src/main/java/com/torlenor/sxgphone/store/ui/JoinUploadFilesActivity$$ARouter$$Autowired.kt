/*
 * Copies the target activity's intent extras into its fields: an AgencyInfo parcelable from
 * "agencyInfo", and strings from "agencyinfo_adminname", "agencyinfo_adminidno" and "exitapp". The
 * target must be a JoinUploadFilesActivity whose intent is already set; a null or other target
 * throws at the cast.
 */
package com.torlenor.sxgphone.store.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.torlenor.sxgphone.store.pojo.AgencyInfo

class `JoinUploadFilesActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any?) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute = target as JoinUploadFilesActivity
    substitute.agencyInfo = substitute.intent.getParcelableExtra<AgencyInfo>("agencyInfo")
    substitute.adminName = substitute.intent.getStringExtra("agencyinfo_adminname")
    substitute.adminIdNo = substitute.intent.getStringExtra("agencyinfo_adminidno")
    // If the extra is absent, exitApp becomes null, and back then only finishes the activity.
    substitute.exitApp = substitute.intent.getStringExtra("exitapp")
  }
}
