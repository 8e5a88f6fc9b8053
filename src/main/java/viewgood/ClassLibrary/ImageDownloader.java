/*
 * Downloads one image over HTTP on an AsyncTask worker thread, can shrink it to a target size, and
 * hands it to the UI thread. Call the setters before execute(): doInBackground reads the target
 * size, compress mode and scale type, and onPostExecute reads the image view, the list and
 * m_ParentActivity. A target of 0 in either dimension decodes the bitmap at full size with no
 * reshaping. Otherwise the image is subsampled while decoding and then sized by zoomImage
 * according to m_ScaleType.
 */
package viewgood.ClassLibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import viewgood.spp61stb.ResourceReaderActivity;

public class ImageDownloader extends AsyncTask<String, Integer, Bitmap> {

	private ImageView imageView;
	private ArrayList<Bitmap> imageList;

	private int m_w = 0;
	private int m_h = 0;
	private int m_ScaleType = 0;
	private int m_CompressMode = 0;

	public ResourceReaderActivity m_ParentActivity = null;

	public void setNewSize(int w, int h) {

		m_w = w;
		m_h = h;
	}

	public void setScaleType(int type) {

		m_ScaleType = type;
	}

	public void setCompressMode(int type) {

		m_CompressMode = type;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public void setImageList(ArrayList<Bitmap> list) {
		this.imageList = list;
	}

	@Override
	protected void onPostExecute(Bitmap result) {

		// Runs on the UI thread. A null result (an I/O error, a non-200 reply or undecodable data)
		// leaves the view unchanged and adds nothing to the list.
		if (imageView != null && result != null) {

			// The parent is given the bitmap's size before the view shows it.
			if (m_ParentActivity != null) {

				m_ParentActivity.setBmpSize(result.getWidth(), result.getHeight());
			}

			imageView.setImageBitmap(result);
			if (imageList != null) {
				imageList.add(result);
			}
		}
	}

	@Override
	public Bitmap doInBackground(String... params) {
		Bitmap bmp = null;
		try {
			String strUrl = URLEncoder.encode(params[0], "utf-8");
			strUrl = strUrl.replaceAll("\\+", "%20");
			strUrl = strUrl.replaceAll("%3A", ":");
			strUrl = strUrl.replaceAll("%2F", "/");
			strUrl = strUrl.replaceAll("%3F", "?");
			strUrl = strUrl.replaceAll("%3D", "=");
			strUrl = strUrl.replaceAll("%2C", ",");
			strUrl = strUrl.replaceAll("%2B", "+");
			strUrl = strUrl.replaceAll("%26", "&");

			URL url = new URL(strUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			conn.connect();
			int responseCode = conn.getResponseCode();
			// Any reply other than 200 skips decoding, and the method returns null.
			if (responseCode == 200) {
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[100];
				int len = 0;
				while ((len = is.read(buffer, 0, 100)) > 0) {
					baos.write(buffer, 0, len);
				}
				byte[] data = baos.toByteArray();

				// 清理内存，重新排列内存已经不够的问题引起(确保通过网络加载的图片适应手机分辨率之内)。
				if (m_w == 0 || m_h == 0) {

					bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

					is.close();
					baos.close();
				} else {

					int width;
					int height;

					int scale = 1;
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// The first pass reads only the dimensions and allocates no pixels. A size of
					// -1 means the data is not a decodable image.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(data, 0, data.length, opts);
					if (opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1) {
						is.close();
						baos.close();
						conn.disconnect();
						return null;
					}
					width = opts.outWidth;
					height = opts.outHeight;
					if (m_CompressMode == 0) {

						// Halves while both halves still reach the target, which gives a
						// power-of-two inSampleSize. For example, 4000x3000 toward 1000x700 stops
						// at 1000x750 with scale 4. Other compress modes decode at full size.
						while (width / 2 >= m_w && height / 2 >= m_h) {
							width /= 2;
							height /= 2;
							scale *= 2;
						}
					}
					opts.inSampleSize = scale;

					opts.inJustDecodeBounds = false;
					opts.inDither = false;
					opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
					bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);

					is.close();
					baos.close();
					conn.disconnect();

					return zoomImage(bmp, m_w, m_h);
				}
			}
			conn.disconnect();

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError mem) {
			return null;
		}
		return bmp;
	}

	/**
	 * Builds the result from a source region (ox, oy, bmpWidth, bmpHeight) and a scale matrix
	 * chosen by m_ScaleType, with filtering on for smooth scaling.
	 */
	public Bitmap zoomImage(Bitmap bitmap, double destWidth, double destHeight) {
		float float_bmpWidth = bitmap.getWidth();
		float float_bmpHeight = bitmap.getHeight();

		int bmpWidth = (int) float_bmpWidth;
		int bmpHeight = (int) float_bmpHeight;
		Matrix matrix = new Matrix();
		float wscale = (float) destWidth / float_bmpWidth;
		float hscale = (float) destHeight / float_bmpHeight;

		int ox = 0;
		int oy = 0;
		if (m_ScaleType == 1) { // fit inside, keep aspect ratio

			matrix.postScale(Math.min(wscale, hscale), Math.min(wscale, hscale));
		} else if (m_ScaleType == 2) { // original size

			matrix.postScale(1, 1);
		} else if (m_ScaleType == 3) { // match width

			matrix.postScale(wscale, wscale);
		} else if (m_ScaleType == 4) { // cover, keep aspect ratio

			matrix.postScale(Math.max(wscale, hscale), Math.max(wscale, hscale));
		} else if (m_ScaleType == 5) { // cover and crop centered

			// Example: 400x300 into 200x200 scales by max(0.5, 0.667) = 0.667. The visible source
			// is then 300x300, taken from x = 50, y = 0, and comes out as 200x200.
			ox = Math.max((int) (float_bmpWidth - destWidth / Math.max(wscale, hscale)) / 2, 0);
			oy = Math.max((int) (float_bmpHeight - destHeight / Math.max(wscale, hscale)) / 2, 0);
			bmpWidth = Math.min((int) (destWidth / Math.max(wscale, hscale)), bmpWidth);
			bmpHeight = Math.min((int) (destHeight / Math.max(wscale, hscale)), bmpHeight);
			matrix.postScale(Math.max(wscale, hscale), Math.max(wscale, hscale));
		} else if (m_ScaleType == 6) { // crop centered, enlarge only

			// Example: 300x100 into 200x200 keeps the centred 200x100 region from x = 50, then
			// scales the width by 1 and the height by 2, giving 200x200.
			ox = Math.max((bmpWidth - (int) destWidth) / 2, 0);
			bmpWidth = Math.min((int) destWidth, bmpWidth);
			oy = Math.max((bmpHeight - (int) destHeight) / 2, 0);
			bmpHeight = Math.min((int) destHeight, bmpHeight);
			matrix.postScale(Math.max(1, wscale), Math.max(1, hscale));
		} else {
			// stretch to the target size
			matrix.postScale(wscale, hscale);
		}

		return Bitmap.createBitmap(bitmap, ox, oy, bmpWidth, bmpHeight, matrix, true);
	}
}
