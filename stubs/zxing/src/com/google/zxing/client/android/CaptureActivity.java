/*
 * Stand-in for the zxing scanner screen (com.google.zxing.client.android.CaptureActivity, not
 * served by any registry), written for this project. The camera is a device, so instead of a
 * preview it asks for a picture of the QR code (ACTION_GET_CONTENT, image/*), decodes it with
 * zxing core, and hands the text to AddWatchActivity as the "qrString" extra.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velneren.activity.AddWatchActivity;

import java.io.InputStream;

public class CaptureActivity extends Activity {
	private static final int PICK_QR_PICTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		startActivityForResult(pick, PICK_QR_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_QR_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String text = decode(data);
			if (text != null) {
				Intent intent = new Intent(this, AddWatchActivity.class);
				intent.putExtra("qrString", text);
				startActivity(intent);
			} else {
				Toast.makeText(this, "未识别到二维码", Toast.LENGTH_LONG).show();
			}
		}
		finish();
	}

	private String decode(Intent data) {
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
			return new QRCodeReader().decode(binary).getText();
		} catch (Exception e) {
			return null;
		}
	}
}
