/*
 * Integer request codes that tell apart which photo, gallery, crop or face check result is coming
 * back. The photo codes run from 10000 to 10003 and the face check uses 1000, so no two public
 * codes collide.
 */
package com.torlenor.sxgphone.common.appconstants

/**
 * @ClassName: RequestCodeConstants
 * @Description: 拍照等场景的请求码
 */
interface RequestCodeConstants {
    companion object{
        private const val requestCodeFirst = 1001
        private const val requestCodeThird = 1003
        /*自定义拍照*/
        const val PHOTO_REQUEST_TAKEPHOTO_MYDEFINE = 10003
        /*系统拍照*/
        const val PHOTO_REQUEST_TAKEPHOTO = 10001
        /*相册*/
        const val PHOTO_REQUEST_GALLERY = 10000
        /*图片裁剪*/
        const val PHOTO_REQUEST_IMAGE_CROP = 10002

        /**
         * 刷脸检测
         */
        const val REQUEST_MEGLIVE=1000

    }
}
