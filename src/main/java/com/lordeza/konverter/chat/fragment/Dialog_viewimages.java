/*
 * Shows a remote image in a title-less dialog. The bytes at the URL given to init are downloaded
 * on a background task, scaled to fit about five sixths of the screen, and displayed. Worker code
 * does not touch views itself; it posts numbered messages to the Handler built in onCreateView,
 * which updates the progress bar, the refresh button, the image, or shows a toast and closes. The
 * downloaded bytes stay in imageData, so a configuration change can re-fit them without
 * downloading again. init must run before the dialog is shown, because onCreateView starts the
 * download from fileUrl at once.
 */
package com.lordeza.konverter.chat.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lordeza.konverter.R;
import com.lordeza.konverter.chat.utilites.ExecuteService;
import com.lordeza.konverter.chat.utilites.MyFunctContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Dialog_viewimages extends DialogFragment implements OnClickListener {

	Context context;
	Handler h;
	MyFunctContext mf;
	ImageView img;
	String fileUrl;
	/**
	 * Decoded bitmap and its target height and width, written by decodeImage on a worker thread
	 * and read by the handler when message 3 arrives.
	 */
	Bitmap bmImg;
	int heig_img;
	int widt_img;
	ProgressBar pb_upd;
	ImageButton ib_upd;
	/**
	 * Raw bytes of the last completed download; null until one finishes, which makes
	 * onConfigurationChanged do nothing.
	 */
	byte[] imageData;

	ProgressBar pb_progress;
	/**
	 * Message codes for the download progress bar, kept apart from codes 0 to 3, which handle
	 * button state, errors and showing the image.
	 */
	private final int CONST_SET_START = 50;
	private final int CONST_SET_POS = 51;
	private final int CONST_SET_STOP = 52;

	public Dialog_viewimages() {
	}

	public void init(MyFunctContext mf, String href) {
		this.mf = mf;
		this.fileUrl = href;
	}

	@SuppressLint({ "HandlerLeak", "InflateParams" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = this.getDialog().getContext();
		this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.chat_content_viewimages, null);

		img = (ImageView) v.findViewById(R.id.chat_viewimages_img);
		pb_progress = (ProgressBar) v
				.findViewById(R.id.chat_viewimages_progress);

		ib_upd = (ImageButton) v.findViewById(R.id.chat_viewimages_upd_bt);
		pb_upd = (ProgressBar) v.findViewById(R.id.chat_viewimages_upd_pb);

		ib_upd.setOnClickListener(this);

		View back = v.findViewById(R.id.chat_viewimages_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog_viewimages.this.dismiss();
			}
		});

		// Created on the main thread, so handleMessage runs there and may touch the views;
		// background code reaches the UI only through this handler.
		h = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Codes 0 and 1 bracket each download, passing true when it starts and false when
				// it ends, for the refresh button and its spinner.
				case 0:
					mf.updateviews(ib_upd, pb_upd, true);
					break;
				case 1:
					mf.updateviews(ib_upd, pb_upd, false);
					break;

				// The message text arrives in msg.obj, and the dialog closes after the toast.
				case 2:
					mf.setToast(msg.obj.toString());
					dismiss();
					break;
				// bmImg, heig_img and widt_img must already be set when this message is sent, as
				// decodeImage does.
				case 3:
					img.setImageBitmap(bmImg);
					LinearLayout.LayoutParams lr = (LinearLayout.LayoutParams) img
							.getLayoutParams();
					lr.height = heig_img;
					lr.width = widt_img;
					break;
				case CONST_SET_START:
					pb_progress.setVisibility(View.VISIBLE);
					pb_progress.setMax(msg.arg2);
					// Progress is set only while it does not exceed the max; with an unknown
					// content length of -1, every positive byte count fails this test.
					if (msg.arg1 <= msg.arg2) {
						pb_progress.setProgress(msg.arg1);
					}
					break;
				case CONST_SET_POS:
					pb_progress.setMax(msg.arg2);
					if (msg.arg1 <= msg.arg2) {
						pb_progress.setProgress(msg.arg1);
					}
					break;
				case CONST_SET_STOP:
					pb_progress.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			};
		};

		// The download starts as soon as the view exists; the refresh button runs it again.
		downloadFile();

		return v;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chat_viewimages_upd_bt) {
			downloadFile();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (imageData == null) {
			return;
		}

		Runnable tt;
		ExecuteService es;

		tt = new Runnable() {
			@Override
			public void run() {
				// getHWimg reads the new display metrics, so the cached image is re-fitted after
				// rotation without fetching it again.
				decodeImage();
			}
		};
		es = new ExecuteService(tt);
		es.startExecutor();
	}

	/**
	 * Decodes in two passes: bounds only, to learn the full size, then the real bitmap subsampled
	 * toward the size from getHWimg. Success reaches the UI as message 3, a null bitmap as message
	 * 2.
	 */
	public void decodeImage() {
		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);

		int[] temp = getHWimg(options.outHeight, options.outWidth);
		if (temp != null) {
			heig_img = temp[0];
			widt_img = temp[1];

			// A 1000-pixel-high image with a target height of 450 gives round(1000 / 450.0) = 2;
			// an image that already fits gives 1.
			options.inSampleSize = (int) (Math.round((double) options.outHeight
					/ (double) heig_img));
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0,
					imageData.length, options);
			if (bitmap != null) {
				bmImg = bitmap;
				h.sendEmptyMessage(3);
			} else {
				h.sendMessage(h.obtainMessage(
						2,
						"[#IMG0] "
								+ getText(R.string.chat_error_imageload)
										.toString()));
				dismiss();
			}
		} else
			dismiss();
	}

	/**
	 * Returns {height, width} fitting a box of five sixths of the screen width by five sixths of
	 * the height less mf.DPtoPX(55), keeping the aspect ratio, or null without an activity. An
	 * image smaller on both sides keeps its size; otherwise one side is pinned to the box edge.
	 */
	public int[] getHWimg(int imgh, int imgw) {
		DisplayMetrics metrics2 = new DisplayMetrics();

		if (getActivity() != null) {

			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(metrics2);
			// Division comes first: a 1080-pixel-wide screen gives 1080 / 6 * 5 = 900.
			int w_sizescreen = metrics2.widthPixels / 6 * 5;
			int h_sizescreen = metrics2.heightPixels / 6 * 5
					- mf.DPtoPX(55.0F);

			double koef_shirina;
			double koef_vusota;
			int h, w;
			if (imgw < w_sizescreen && imgh < h_sizescreen) {
				h = imgh;
				w = imgw;
			} else {
				koef_vusota = (double) imgh / (double) h_sizescreen;
				koef_shirina = (double) imgw / (double) w_sizescreen;
				// With a 900 box width, a 2000 x 1000 image (width x height) that fits in height
				// gives koef_shirina = 2000 / 900 ≈ 2.22, so h = round(1000 / 2.22) = 450 and w =
				// 900.
				if (imgh < h_sizescreen && imgw > w_sizescreen) {
					// imgs большая разница ширины
					System.out.println("imgs высота изображения меньше высоты экрана");
					h = (int) Math.round(imgh / koef_shirina);
					w = w_sizescreen;
				} else if (imgw < w_sizescreen && imgh > h_sizescreen) {
					// imgs большая разница высоты
					System.out.println("imgs ширина изображения меньше ширины экрана");
					w = (int) Math.round(imgw / koef_vusota);
					h = h_sizescreen;
				} else {
					// imgs большая разница высоты
					System.out.println("imgs если разница высоты больше");
					// When both sides reach the box, fit the height first, then fit the width
					// instead if the scaled width still overflows.
					w = (int) Math.round(imgw / koef_vusota);
					h = h_sizescreen;
					if (w > w_sizescreen) {
						System.out.println("+imgs разница ширины больше");
						h = (int) Math.round(imgh / koef_shirina);
						w = w_sizescreen;
					}
				}
			}
			return new int[] { h, w };
		} else
			return null;
	}

	/**
	 * Background task: reports the content length, reads the stream into memory while posting
	 * progress, stores the bytes and decodes them. A caught failure posts a tagged error with the
	 * exception class and dismisses.
	 */
	void downloadFile() {
		Runnable tt = new Runnable() {
			@Override
			public void run() {
				h.sendEmptyMessage(0);
				try {
					URL url = new URL(fileUrl);
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					int m_status = 0;
					int number = 0;

					// -1 when the server sends no length; this becomes the progress bar maximum.
					int ilength = connection.getContentLength();
					h.sendMessage(h.obtainMessage(CONST_SET_START, m_status,
							ilength));

					InputStream is = (InputStream) url.getContent();

					ByteArrayOutputStream buffer = new ByteArrayOutputStream();

					// read in chunks of about 1% to report progress
					int bs = ilength > 0 ? (int) Math.ceil(ilength / 100.0d)
							: 8192;
					// Unknown length falls back to 8192 bytes; a length of 250000 gives
					// ceil(2500.0) = 2500 bytes.
					byte[] chunk = new byte[bs];

					h.sendMessage(h.obtainMessage(CONST_SET_POS, number,
							ilength));
					// read may return fewer bytes than the chunk holds, so only m_status bytes are
					// copied and counted.
					while ((m_status = is.read(chunk, 0, chunk.length)) != -1) {
						buffer.write(chunk, 0, m_status);
						number += m_status;
						h.sendMessage(h.obtainMessage(CONST_SET_POS, number,
								ilength));
					}

					is.close();
					// Stored before decoding so a later configuration change can reuse the same
					// bytes.
					imageData = buffer.toByteArray();

					decodeImage();
					h.sendEmptyMessage(CONST_SET_STOP);
				} catch (OutOfMemoryError e) {
					// Each catch uses its own tag, [#IMG1] to [#IMG4], so the toast tells the
					// failure kinds apart.
					h.sendMessage(h.obtainMessage(2, "[#IMG1] "
							+ getText(R.string.chat_error_imageload).toString()
							+ "|" + String.valueOf(e.getClass())));
					dismiss();
				} catch (MalformedURLException e) {
					h.sendMessage(h.obtainMessage(2, "[#IMG2] "
							+ getText(R.string.chat_error_imageload).toString()
							+ "|" + String.valueOf(e.getClass())));
					dismiss();
					e.printStackTrace();
				} catch (IOException e) {
					h.sendMessage(h.obtainMessage(2, "[#IMG3] "
							+ getText(R.string.chat_error_imageload).toString()
							+ "|" + String.valueOf(e.getClass())));
					dismiss();
					e.printStackTrace();
				} catch (Exception e) {
					h.sendMessage(h.obtainMessage(2, "[#IMG4] "
							+ getText(R.string.chat_error_imageload).toString()
							+ "|" + String.valueOf(e.getClass())));
					dismiss();
					e.printStackTrace();
				}
				// Reached after success or any caught failure, ending the state begun by message
				// 0.
				h.sendEmptyMessage(1);
			}
		};

		ExecuteService es = new ExecuteService(tt);
		es.startExecutor();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

}
