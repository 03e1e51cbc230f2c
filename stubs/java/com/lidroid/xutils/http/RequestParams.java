// Stand-in for xUtils 2 RequestParams: body parameters sent form-urlencoded (UTF-8), or multipart when a File is added.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	/**
	 * The boundary is a fixed string here, where xUtils generates a random boundary for each
	 * multipart body.
	 */
	private static final String BOUNDARY = "----xUtilsFormBoundary7MA4YWxkTrZu0gW";
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public void addBodyParameter(String name, String value) {
		names.add(name);
		values.add(value);
	}

	public void addBodyParameter(String name, File file) {
		names.add(name);
		values.add(file);
	}

	private boolean isMultipart() {
		for (Object v : values) {
			if (v instanceof File) {
				return true;
			}
		}
		return false;
	}

	public String getContentType() {
		return isMultipart() ? "multipart/form-data; boundary=" + BOUNDARY
				: "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/**
	 * Builds the whole body in memory and reads each file completely; xUtils streams the entity
	 * instead and reports upload progress through onLoading.
	 */
	public byte[] toBody() throws IOException {
		if (!isMultipart()) {
			return encoded().getBytes("UTF-8");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < names.size(); i++) {
			Object v = values.get(i);
			StringBuilder head = new StringBuilder("--").append(BOUNDARY).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(names.get(i)).append('"');
			if (v instanceof File) {
				head.append("; filename=\"").append(((File) v).getName()).append("\"\r\n")
						.append("Content-Type: application/octet-stream\r\n\r\n");
				out.write(head.toString().getBytes("UTF-8"));
				InputStream in = new FileInputStream((File) v);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				in.close();
			} else {
				head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").append(v == null ? "" : v);
				out.write(head.toString().getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	private String encoded() {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < names.size(); i++) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				Object v = values.get(i);
				sb.append(URLEncoder.encode(names.get(i), "UTF-8")).append('=')
						.append(v instanceof File ? ((File) v).getPath() : URLEncoder.encode(v == null ? "" : (String) v, "UTF-8"));
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return encoded();
	}
}
