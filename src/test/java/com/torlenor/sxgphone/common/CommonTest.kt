/*
 * Tests the shared widgets and helpers inside HostActivity, whose only content is an AddImageBtn.
 * The tests cover picking images by camera, gallery and a take-photo screen, image preview, file
 * download, update download and install, network and crash handling, response codes, address
 * parsing, pickers and an edit layout. Before each test, setUp signs in as C001 against the stub
 * server and builds a new HostActivity. GalleryProvider is registered under the media authority
 * and answers each query with galleryPath, so a gallery pick resolves to a file the test wrote.
 * Results come back through listeners that set local variables, which are checked after waitFor
 * where the work finishes later.
 */
package com.torlenor.sxgphone.common

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.res.AssetManager
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.graphics.Bitmap
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torlenor.sxgphone.R
import com.torlenor.sxgphone.common.mvp.base.ActivityPresenter
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.network.response.VersionCheckResponse
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.pojo.DataDto
import com.torlenor.sxgphone.common.service.DownloadReceiver
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.widget.AddImageBtn
import com.torlenor.sxgphone.common.ui.widget.CommonEditLayout
import com.torlenor.sxgphone.common.ui.widget.MyAddressPicker
import com.torlenor.sxgphone.common.ui.widget.OptionItem
import com.torlenor.sxgphone.common.ui.widget.OptionPicker
import com.torlenor.sxgphone.common.util.AddressJsonParseUtil
import com.torlenor.sxgphone.common.util.AssetTextReader
import com.torlenor.sxgphone.common.util.GlideUtil
import com.torlenor.sxgphone.common.util.NetworkUtil
import com.torlenor.sxgphone.common.util.PickImageHelper
import com.torlenor.sxgphone.common.util.PrefsUtil
import com.torlenor.sxgphone.common.util.UnCatchExceptionHandler
import com.torlenor.sxgphone.common.util.navPage
import com.torlenor.sxgphone.launch
import com.torlenor.sxgphone.nextStarted
import com.torlenor.sxgphone.signIn
import com.torlenor.sxgphone.useStubServer
import com.torlenor.sxgphone.waitFor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.server.StubServer
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * BaseActivity whose content is one AddImageBtn, built from attributes: a label, gallery picking
 * allowed and the delete icon shown. btn is assigned as the view is created, so tests can reach it
 * once setup() returns.
 */
class HostActivity : BaseActivity() {
    lateinit var btn: AddImageBtn
    override fun createContentView(viewGroup: ViewGroup): View = AddImageBtn(this, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.lable, "Photo").addAttribute(R.attr.can_pick_gallery, "true").addAttribute(R.attr.showdelImg, "true").build()).also { btn = it; viewGroup.addView(it) }
}

/**
 * The path GalleryProvider answers with. It is top-level so the provider instance that Robolectric
 * builds reads what the test wrote before the pick result is sent.
 */
var galleryPath = ""
class GalleryProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * Whatever uri, projection or selection is asked for, one row comes back with a _data column
     * holding galleryPath.
     */
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(arrayOf("_data")).apply { addRow(arrayOf(galleryPath)) }
    /**
     * No other operation does anything: inserts give null, and deletes and updates report zero
     * rows.
     */
    override fun getType(u: Uri): String? = null
    override fun insert(u: Uri, v: ContentValues?): Uri? = null
    override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class CommonTest {
    /**
     * Rebuilt in setUp, so each test starts with a new button and no picked image.
     */
    private lateinit var a: HostActivity

    @Before
    fun setUp() {
        useStubServer()
        signIn("C001")
        a = Robolectric.buildActivity(HostActivity::class.java).setup().get()
    }

    /**
     * Writes a 40x30 PNG into f, creating the parent directories first. It returns f so a call can
     * go on with .path or .readBytes().
     */
    private fun png(f: File) = f.apply { parentFile?.mkdirs(); outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals t. It finds
     * dialog buttons such as OK by their label and gives null if nothing matches.
     */
    private fun View.withText(t: String): View? = if (this is TextView && text.toString() == t) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { g.getChildAt(it).withText(t) }.firstOrNull() }

    /**
     * Root view of the newest dialog's window, so any view in the dialog can be looked up. It
     * fails if no dialog has been shown.
     */
    private fun latestDialogView() = ShadowDialog.getLatestDialog().window!!.decorView

    /** Taps the photo button, then [source] in its dialog: exactly one screen is started, and returned. */
    private fun tapSource(source: Int) = a.btn.performClick().let {
        latestDialogView().requireViewById<View>(source).performClick()
        // Takes the first started-for-result entry and then requires the queue to be empty. A
        // second start caused by the tap fails the assertNull.
        shadowOf(a).nextStartedActivityForResult.also { assertNull(shadowOf(a).nextStartedActivityForResult) }
    }

    @Test
    fun pickImageByCameraShowsItAndDeletes() {
        // Camera and storage permissions are granted first, so no permission request comes between
        // the tap and the capture intent.
        grant()
        var picked: String? = null
        a.btn.withSelectedListener(object : AddImageBtn.ImageSelectedListener {
            override fun handleImageSelect(buttonView: AddImageBtn, resultCode: String, file: File, path: String) { picked = resultCode }
        })
        val capture = tapSource(R.id.pickImgByCamera)
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // No camera runs, so the test itself writes a PNG into PickImageHelper.captureFile before
        // sending RESULT_OK back with no data intent.
        png(PickImageHelper.captureFile!!)
        shadowOf(a).receiveResult(capture.intent, android.app.Activity.RESULT_OK, null)
        waitFor { picked != null }
        // resultCode carries a path here, and that file must exist.
        assertTrue(File(picked!!).exists())
        assertEquals(View.VISIBLE, a.btn.requireViewById<View>(R.id.showImage).visibility)
        // Deleting calls the listener again with an empty string and hides the shown image.
        a.btn.requireViewById<View>(R.id.iv_del).performClick()
        assertEquals("", picked)
        assertEquals(View.GONE, a.btn.requireViewById<View>(R.id.showImage).visibility)
    }

    private fun grant() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    @Test
    fun pickImageFromGalleryShowsIt() {
        grant()
        galleryPath = png(File(a.cacheDir, "g.png")).path
        Robolectric.setupContentProvider(GalleryProvider::class.java, "media")
        // Makes an ACTION_PICK intent on external images resolve to an activity.
        shadowOf(a.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "gallery"; name = "Gallery" } })
        var picked: File? = null
        a.btn.withSelectedListener(object : AddImageBtn.ImageSelectedListener {
            override fun handleImageSelect(buttonView: AddImageBtn, resultCode: String, file: File, path: String) { picked = file }
        })
        val pick = tapSource(R.id.pickImgFromAlbum)
        assertEquals(10000, pick.requestCode)
        // The returned uri is under the media authority, so GalleryProvider answers it with
        // galleryPath.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/7")))
        // No wait here: the listener already has an existing file by the time receiveResult
        // returns.
        assertTrue(picked!!.exists())
        assertEquals(View.VISIBLE, a.btn.requireViewById<View>(R.id.showImage).visibility)
    }

    @Test
    fun pickImageThroughAppCameraRoute() {
        grant()
        // Built with customTakePhoto set, so a tap starts the take-photo activity directly with no
        // source dialog.
        val btn = AddImageBtn(a, Robolectric.buildAttributeSet().addAttribute(R.attr.lable, "Card").addAttribute(R.attr.customTakePhoto, "true").build())
        btn.performClick()
        val take = shadowOf(a).nextStartedActivityForResult
        assertEquals("com.megvii.livenesslib.ui.TakePhotoActivity", take.intent.component!!.className)
        // That activity returns the photo path in the imgFilePath extra, and the button shows the
        // image once the result is received.
        shadowOf(a).receiveResult(take.intent, Activity.RESULT_OK, Intent().putExtra("imgFilePath", png(File(a.cacheDir, "t.png")).path))
        assertEquals(View.VISIBLE, btn.requireViewById<View>(R.id.showImage).visibility)
    }

    @Test
    fun previewShowsPositionTitle() {
        val f = png(File(a.cacheDir, "p.png")).path
        // With an image already set, a tap opens a preview instead of the source dialog.
        a.btn.setImage(f)
        a.btn.performClick()
        val one = launch(nextStarted())
        // The preview for a single image uses the plain title, with no position.
        assertEquals(a.getString(R.string.img_pre), one.requireViewById<TextView>(R.id.center_title).text.toString())
        // With two paths in the DataDto, the pager preview appends the 1-based position and the
        // count: (1/2) at first, then (2/2) after the pager moves to item 1.
        navPage(a, "/comm/PagerImageActivity", mapOf("imgids" to DataDto(arrayListOf(f, f))))
        val two = launch(nextStarted())
        assertEquals(a.getString(R.string.img_pre) + "(1/2)", two.requireViewById<TextView>(R.id.center_title).text.toString())
        two.requireViewById<ViewPager>(R.id.pager).currentItem = 1
        assertEquals(a.getString(R.string.img_pre) + "(2/2)", two.requireViewById<TextView>(R.id.center_title).text.toString())
    }

    @Test
    fun downloadImageByFileId() {
        val bytes = png(File(a.cacheDir, "f.png")).readBytes()
        // Uploads a PNG as the facepp part of a clerk verification form with C001's token. The
        // stub then records an id as the first user's faceppUrl.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("name", "Li Lei").addFormDataPart("certNo", "440301199001011234")
                .addFormDataPart("facepp", "f.png", RequestBody.create(MediaType.parse("image/png"), bytes)).build()
        OkHttpClient().newCall(Request.Builder().url(StubServer.start() + "suixingou/rest/sxg_blu/clerk/verificationClerk").header("token", "tok-C001").post(body).build()).execute().close()
        val id = StubServer.data().getAsJsonArray("users")[0].asJsonObject["faceppUrl"].asString
        var got: File? = null
        GlideUtil.downloadImage("https://service.example/app/rest/files/$id", a, object : GlideUtil.DownLoadImgListener {
            override fun handleResult(result: File?) { got = result }
        })
        waitFor { got != null }
        // The file downloaded for that id must hold exactly the uploaded bytes.
        assertArrayEquals(bytes, got!!.readBytes())
    }

    @Test
    fun updateDownloadsAndInstalls() {
        // Gson's fromJson reads leniently, so the unquoted names and single-quoted strings parse.
        val resp = BaseApplication.gson.fromJson("{resourceUrl:'https://service.example/sxg.apk',buildNumber:'2'}", VersionCheckResponse::class.java)
        ActivityPresenter(a).permissionHelper!!.startDownload(resp)
        // startDownload keeps the DownloadManager id under "id" in the clientVersion preferences.
        // -1 means none was stored.
        val id = PrefsUtil.getPrefsWithListener(a, "clientVersion", null).getLong("id", -1)
        val dm = shadowOf(a.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals("https://service.example/sxg.apk", shadowOf(dm.getRequest(id)).uri.toString())
        // Marks the queued request as successful before the completion broadcast.
        shadowOf(dm.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL)
        // A new receiver gets ACTION_DOWNLOAD_COMPLETE with that id. It must start the installer
        // with the apk MIME type and a content uri, not a file uri.
        DownloadReceiver().onReceive(a, Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        val install = nextStarted()
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content", install.data!!.scheme)
        // After the update the system tells a fresh receiver that the package was replaced.
        DownloadReceiver().onReceive(a, Intent(Intent.ACTION_PACKAGE_REPLACED))
    }

    @Test
    fun offlineNoticeReachesScreen() {
        // Reporting NETWORK_NONE to the application's observers makes the current screen show the
        // no-internet toast with no wait.
        BaseApplication.app.notifyNetObserver(NetworkUtil.NETWORK_NONE)
        assertEquals(a.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
    }

    /**
     * The handler is already the default uncaught-exception handler once the application and a
     * screen exist.
     */
    @Test
    fun crashHandlerInstalled() =
        assertSame(com.torlenor.sxgphone.common.util.UnCatchExceptionHandler.instance, Thread.getDefaultUncaughtExceptionHandler())

    @Test
    fun crashFinishesScreensThenExits() {
        // Lets every permission check pass except System.exit, which becomes an exception carrying
        // the status. The handler's exit is seen this way, and the test JVM keeps running.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission?) {}
            override fun checkExit(status: Int) { throw SecurityException("exit $status") }
        })
        // The finally removes the manager on every path, whatever the handler throws.
        val exit = try { UnCatchExceptionHandler.instance.uncaughtException(Thread.currentThread(), RuntimeException("boom")); null }
            catch (e: SecurityException) { e.message } finally { System.setSecurityManager(null) }
        // The handler exits with status 0 only after finishing open screens, which HostActivity's
        // finishing state shows.
        assertEquals("exit 0", exit)
        assertTrue(a.isFinishing)
    }

    @Test
    fun responseCodesGoToDialogsOrToast() {
        val o = BaseResponseObserver(a, false)
        fun answer(code: String) = o.handleResponse(BaseApplication.gson.fromJson("{code:'$code',message:'m$code'}", BaseResponse::class.java))
        // 0000 shows no dialog. 0003 and 0004 each open their own dialog with no toast. 0009 shows
        // a toast of the server message.
        answer("0000")
        assertNull(ShadowDialog.getLatestDialog())
        answer("0003")
        assertEquals(a.getString(R.string.login_again_notice), latestDialogView().requireViewById<TextView>(R.id.msgTV).text.toString())
        answer("0004")
        assertEquals(a.getString(R.string.not_sign_notice), latestDialogView().requireViewById<TextView>(R.id.msgTV).text.toString())
        assertEquals(0, ShadowToast.shownToastCount())
        answer("0009")
        assertEquals("m0009", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun badAddressJsonReportsFalse() {
        // The zip holds an assets/city.json cut off in the middle of an object, so parsing it must
        // fail.
        val zip = File(a.cacheDir, "bad.zip").apply { ZipOutputStream(outputStream()).use { it.putNextEntry(ZipEntry("assets/city.json")); it.write("[{name:".toByteArray()) } }
        // addAssetPath is not public API, so it is reached by reflection to load the zip as the
        // only asset source.
        val am = AssetManager::class.java.newInstance().apply { javaClass.getMethod("addAssetPath", String::class.java).invoke(this, zip.path) }
        var ok: Boolean? = null
        // The wrapper gives the loader only the broken assets and keeps the activity for
        // everything else.
        AddressJsonParseUtil.loadAddressJson(false, object : ContextWrapper(a) { override fun getAssets() = am }, object : AddressJsonParseUtil.AddressJsonCallBack {
            override fun onResult(result: Boolean?) { ok = result }
        })
        waitFor { ok != null }
        // A parse failure is reported as false and leaves the province list empty.
        assertFalse(ok!!)
        assertTrue(BaseApplication.app.provinces.isEmpty())
    }

    @Test
    fun pickersReportPickedValues() {
        var option: String? = null
        // OK with no scrolling reports the first option's value and position 0.
        OptionPicker(a, mutableListOf(OptionItem("1", "One"), OptionItem("2", "Two")), false).apply {
            setOnOptionPickListener(object : OptionPicker.OnOptionPickListener {
                override fun onOptionPicked(optionPicked: OptionItem?, position: Int) { option = "${optionPicked?.getValue()} $position" }
            })
            show()
        }
        latestDialogView().withText("OK")!!.performClick()
        assertEquals("One 0", option)
        var loaded = 0
        val back = object : AddressJsonParseUtil.AddressJsonCallBack {
            // Counts only successful loads.
            override fun onResult(result: Boolean?) { if (result == true) loaded++ }
        }
        // A second screen asks for the addresses before the first parse has ended: one copy is kept.
        AddressJsonParseUtil.loadAddressJson(false, a, back)
        // Both callbacks must report true. The list size is compared with a fresh parse of
        // city.json, so doubled provinces would fail it.
        AddressJsonParseUtil.loadAddressJson(false, a, back)
        waitFor { loaded == 2 }
        assertEquals(BaseApplication.gson.fromJson(AssetTextReader.readAssetAsText(a, "city.json"), Array<MyAddressPicker.Province>::class.java).size,
            BaseApplication.app.provinces.size)
        val p = BaseApplication.app.provinces[0]
        var picked = listOf<String>()
        // In bank mode with no scrolling, OK gives the first province, its first city, an empty
        // county and that city's areaId.
        MyAddressPicker(a, BaseApplication.app.provinces).apply {
            setBankMode(true)
            setOnAddressPickListener(object : MyAddressPicker.OnAddressPickListener {
                override fun onAddressPicked(province: String, city: String, county: String, areaId: String) { picked = listOf(province, city, county, areaId) }
            })
            show()
        }
        latestDialogView().withText("OK")!!.performClick()
        assertEquals(listOf(p.name, p.cities[0].name, "", p.cities[0].areaId), picked)
    }

    @Test
    fun exitAsksFirst() {
        a.basePresenter.showExitDialog()
        assertEquals(a.getString(R.string.exit_app_notice), latestDialogView().requireViewById<TextView>(R.id.msgTV).text.toString())
    }

    @Test
    fun editLayoutReportsTextAndValues() {
        // Built with only a context and no attributes.
        val e = CommonEditLayout(a)
        var last: String? = null
        e.addEditTextChangeListener(object : CommonEditLayout.IEditTextChangeListener {
            override fun handleText(editText: CommonEditLayout, s: String) { last = s }
        })
        // The change listener is called with the new text as soon as it is set.
        e.editText.setText("abc")
        assertEquals("abc", last)
        // Text written through values reads back the same.
        e.values = "xyz"
        assertEquals("xyz", e.values)
        // setEditable(false) disables the EditText itself.
        e.setEditable(false)
        assertFalse(e.editText.isEnabled)
    }
}
