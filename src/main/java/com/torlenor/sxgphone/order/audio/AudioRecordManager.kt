/*
 * Records microphone audio as raw 16 kHz mono 16-bit PCM into a file through one shared manager.
 * startRecording sets the recording flag and starts a worker thread. The worker starts the
 * AudioRecord and runs writeToFile, which copies buffers into the file until the flag drops.
 * stopRecording clears the flag, waits for the worker, then releases the recorder, and the next
 * startRecording creates a fresh one. The volatile flag is the only signal between the caller and
 * the worker.
 */
package com.torlenor.sxgphone.order.audio

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class AudioRecordManager private constructor() {

    /**
     * Written by the caller and polled by the worker loop; volatile lets the worker see the
     * change.
     */
    @Volatile private var recording : Boolean = false
    private var sampleRate : Int = 16000
    /**
     * Mono 16-bit PCM, so each sample takes two bytes.
     */
    private var channelConfig : Int = AudioFormat.CHANNEL_IN_MONO
    private var audioFormat : Int = AudioFormat.ENCODING_PCM_16BIT
    private var tag: String = "AudioRecordManager"
    private var bufferSize : Int = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat) * 16
    /**
     * Built with the manager; after releaseRecorder it stays null until startRecording rebuilds
     * it.
     */
    private var audioRecord: AudioRecord? = AudioRecord(MediaRecorder.AudioSource.MIC,
        sampleRate, channelConfig, audioFormat, bufferSize)
    /**
     * The thread that runs writeToFile; stopRecording waits for it before releasing the recorder.
     */
    private var recordThread: Thread? = null

    companion object {
        fun getManager() : AudioRecordManager {
            return InstanceHolder.manager
        }
    }

    private object InstanceHolder {
        val manager: AudioRecordManager = AudioRecordManager()
    }

    fun setRecording(value : Boolean) {
        recording = value
    }

    fun getAudioRecord() : AudioRecord? {
        return audioRecord
    }

    fun getBufferSize() : Int {
        return bufferSize
    }

    fun getTag() : String{
        return tag
    }

    /**
     * 只是开启记录麦克风，当ta在自己运行的线程中时，还需要把音频记录写入到文件中的方法
     */
    fun startRecording(outputFile: File) {
        if (audioRecord == null) {
            audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC,
                sampleRate, channelConfig, audioFormat, bufferSize)
        }
        // writeToFile blocks until the recording flag is cleared, so it runs off the calling
        // thread. The flag is set before the thread starts, so a stop right after this call ends it.
        setRecording(true)
        val thread = Thread{
            try {
                //获取最小缓冲区的大小，并赋值给自定义缓冲区
                val byte = ByteArray(getBufferSize())
                //开始记录，成功执行之后状态为 AudioRecord.RECORDSTATE_RECORDING
                getAudioRecord()!!.startRecording()
                writeToFile(outputFile) //写入
                // Reached only once writeToFile returns, that is, after the flag is cleared; any
                // throwable ends the thread with a log line.
                getAudioRecord()!!.stop()
            } catch (t: Throwable) {
                Log.e(getTag(), "Recording Failed")
            }
        }
        recordThread = thread
        thread.start()


    }

    /**
     * Runs on the worker thread: it removes any old file, writes every chunk read while recording
     * is true, then closes the stream.
     */
    fun writeToFile(outputFile: File) {

        val byte = ByteArray(bufferSize)
        var fw: FileOutputStream? = null
        try {
            if (outputFile.exists()) {
                outputFile.delete()
            }
            fw = FileOutputStream(outputFile)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        while(recording) {
            // Blocks until data arrives; a zero or negative count writes nothing and the loop goes
            // on.
            val count = audioRecord!!.read(byte, 0, bufferSize)
            if(count > 0) {
                try {
                    fw!!.write(byte, 0, count)
                } catch (e : IOException) {
                    e.printStackTrace()
                }
            }
        }
        try {
            fw!!.close()
        } catch (e : IOException) {
            e.printStackTrace()
        }
    }


    fun stopRecording() {
        recording = false
        // Joining before release lets the worker finish stop() and close the file before the
        // native recorder is freed.
        recordThread?.join()
        releaseRecorder()
    }

    /**
     * 必须主动调用
     */
    fun releaseRecorder() {
        audioRecord!!.release()
        // Nulling the field is what makes the next startRecording build a new recorder.
        audioRecord = null
    }

}
