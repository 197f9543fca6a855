package com.dorvivia.smartshared.utils;

import android.content.Context;

import com.dorvivia.smartshared.R;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FileIconResolver {
	private String iconName = "file_unknown";
	private Context context;
	private String extension;
	private String mimeType;
	
	public FileIconResolver(Context context, String fileName, String mimeType, boolean addIcon) {
		this.context = context;
		this.mimeType = mimeType;
		// lets find the extesion for this file
		if (fileName != null && !fileName.isEmpty()) {
			this.extension = FilenameUtils.getExtension(fileName);
		}
		String[] baseExt = context.getResources().getStringArray(R.array.ext);
		List<String> baseIcon = Arrays.asList(context.getResources().getStringArray(R.array.icon));
		List<String> listExt = Arrays.asList(baseExt);
		// check if we can use the base
		if (extension != null) {
			extension = extension.toLowerCase(); 
			
			if (listExt.contains(extension)) {
				int index = listExt.indexOf(extension);
				iconName = baseIcon.get(index);
			} else { // unknownEXT
				iconName = "file_unknown";
				if (addIcon) reportNewIcon();
			}
			
		} else { // unknown FILE
			iconName = "file_unknown";
		}
	}
	
	private void reportNewIcon() {
		// validate parameters
		if (extension == null || extension.isEmpty()) return;
		if (mimeType == null || mimeType.isEmpty()) return; 
		
		// report this mime and ext to the server
		final JSONObject json = new JSONObject();
		try {
			json.put("action", "addicon");
			json.put("ext", extension);
			json.put("mime", mimeType);
			new SmartConnection(context, json.toString(), new SmartConnection.Callback() {
				public void onStart() {}
				public void onResult(JSONObject result) {}
			}).execute(new String[0]);
		} catch (JSONException e) {}
	}
	
	public String getIconName() {
		if (iconName != null) {
			return iconName;
		} else {
			return "file_unknown";
		}
	}
}
