/*
 * Watches a directory and, when a file in it is deleted, removes every download task whose file
 * name equals the name given by the event; all other event types are ignored.
 */
package com.valrorio.baitu.syncTask;

import android.content.Context;
import android.os.FileObserver;

import com.valrorio.baitu.okhttpfinal.jar.DownloadInfo;
import com.valrorio.baitu.okhttpfinal.jar.DownloadManager;

import java.util.List;

public class LocalFileListener extends FileObserver {
	private Context context;
	public LocalFileListener(String path,Context context) {
		super(path);
		this.context = context;
	}

	@Override
	public void onEvent(int event,String path) {
		switch (event) {
			case FileObserver.DELETE://删除文件
				deleteData(path);
				break;
			default:
				break;
		}
	}
	
	private void deleteData(String fileName){
		List<DownloadInfo> downLoadList = DownloadManager.getInstance(context).getAllTask();
		for (int i=0;i<downLoadList.size();i++) {
				DownloadInfo downloadInfo = downLoadList.get(i);
				if(downloadInfo.getFileName().equals(fileName)){
					DownloadManager.getInstance(context).removeTask(downloadInfo, downloadInfo.getFmId());
					// Steps back so that, if removeTask shrank the list, the entry moved into
					// position i is not skipped.
					i--;
				}
			}
	}
}
