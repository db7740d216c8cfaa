/*
 * Opens the back camera into a portrait preview once the camera permission is granted, and decodes
 * preview frames with ZXing one at a time. Each frame arrives through a one-shot callback. If it
 * holds no code, a handler re-arms the callback after a short delay, so decoding never queues up
 * behind the preview. onResume opens the camera and onPause releases it. The surface callbacks
 * only track the holder, so whichever of camera and surface comes second connects the two.
 */
package cn.cyvoria.mobilerover.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.utils.LogUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Scans a bar code or QR code with the camera and returns its text as the "result" extra
 * (RESULT_OK). Preview frames are taken one at a time; a frame without a readable code is
 * followed by the next one a moment later.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private static final String TAG = "CaptureActivity";
	private static final int REQUEST_CAMERA_PERMISSION = 1;
	/**
	 * Milliseconds between a failed frame and the request for the next one, so at most about five
	 * attempts a second.
	 */
	private static final int NEXT_FRAME_DELAY = 200;

	private Camera mCamera;
	private SurfaceHolder mHolder;
	/**
	 * Reused for every frame and reset after each attempt, so nothing from one frame carries into
	 * the next.
	 */
	private MultiFormatReader mReader = new MultiFormatReader();
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Below API 23 the permission was granted at install. Above it, onResume asks, and
		// onRequestPermissionsResult opens the camera on approval.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSION);
		} else {
			openCamera();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CAMERA_PERMISSION) {
			return;
		}
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			Toast.makeText(this, R.string.text_capture_camera_unavailable, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		// Drops any pending re-arm first, then clears the callback before releasing the camera.
		// Setting mCamera to null stops both the delayed runnable and onPreviewFrame.
		mHandler.removeCallbacksAndMessages(null);
		if (mCamera != null) {
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	private void openCamera() {
		// onResume and the permission result can both call this, and a second call keeps the
		// camera already open.
		if (mCamera != null) {
			return;
		}
		try {
			// Camera.open also returns null when the device has no back camera, which leads to the
			// same toast and finish.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			LogUtils.e(TAG, "open camera failed: " + e);
		}
		if (mCamera == null) {
			Toast.makeText(this, R.string.text_capture_camera_unavailable, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mCamera.setDisplayOrientation(90);
		// The surface may come later; the camera then gets it in surfaceCreated.
		if (mHolder != null) {
			setPreviewDisplay();
		}
		// The one-shot callback is cleared after a single frame, and onPreviewFrame re-arms it.
		mCamera.startPreview();
		mCamera.setOneShotPreviewCallback(this);
	}

	private void setPreviewDisplay() {
		try {
			mCamera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			LogUtils.e(TAG, "setPreviewDisplay failed: " + e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		if (mCamera != null) {
			setPreviewDisplay();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mCamera == null || data == null) {
			return;
		}
		Camera.Size size = mCamera.getParameters().getPreviewSize();
		Result result = null;
		try {
			// The preview frames are NV21: the first width*height bytes are the luminance.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
					size.height, 0, 0, size.width, size.height, false);
			result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// no code in this frame
		} catch (IllegalArgumentException e) {
			LogUtils.e(TAG, "bad preview frame: " + e);
		} finally {
			// Runs after success, a missing code and a bad frame alike.
			mReader.reset();
		}

		if (result != null) {
			LogUtils.d(TAG, "decoded: " + result.getText());
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} else {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mCamera != null) {
						mCamera.setOneShotPreviewCallback(CaptureActivity.this);
					}
				}
			}, NEXT_FRAME_DELAY);
		}
	}
}
