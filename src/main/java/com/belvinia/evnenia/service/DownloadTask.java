/*
 * Walks the subjects listed by the service's offlineManager. For each subject it fetches the
 * links, saves the list in offlineCache, then downloads each link's page and image to the paths
 * the cache gives. The static downloadState is checked before each subject and each link, so a
 * change made elsewhere ends the walk after the file in progress.
 */
package com.belvinia.evnenia.service;

import android.text.TextUtils;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Subject;

import java.util.List;

/**
 * The offline download of OfflineDownService: each subject's links, then their pages and images,
 * with progress. It stops when the state leaves 1 (closed, or off Wi-Fi).
 */
class DownloadTask implements Runnable {
	private final OfflineDownService service;

	DownloadTask(OfflineDownService service) {
		this.service = service;
	}

	@Override
	public void run() {
		List<Subject> subjects = service.offlineManager.getSubjects();
		for (int i = 0; i < subjects.size() && OfflineDownService.downloadState == 1; i++) {
			Subject subject = subjects.get(i);
			// Progress is the share of subjects already finished: subject 3 of 4 (i = 2) gives 2 *
			// 100 / 4 = 50, and 100 is reached only by the finish report below.
			service.updateProgress(service.formatOfflineTips(subject.getName()), i * 100 / subjects.size());
			List<Link> links = service.offlineManager.fetchLinks(subject);
			// A null list from fetchLinks skips the subject, so nothing is cached for it.
			if (links == null) {
				continue;
			}
			service.offlineCache.saveLinks(subject, links);
			for (int j = 0; j < links.size() && OfflineDownService.downloadState == 1; j++) {
				Link link = links.get(j);
				if (!TextUtils.isEmpty(link.getUrl())) {
					service.downloadFile(link.getUrl(), service.offlineCache.getPagePath(link));
				}
				if (!TextUtils.isEmpty(link.getImg_url())) {
					service.downloadFile(link.getImg_url(), service.offlineCache.getImagePath(link.getImg_url()));
				}
			}
		}
		// Only a walk that ended with the state still 1 resets it to 0 and reports the finish; a
		// stopped walk leaves the state as it was set.
		if (OfflineDownService.downloadState == 1) {
			OfflineDownService.downloadState = 0;
			service.updateProgress(service.getString(R.string.setting_item_offline_down_finish), 100);
		}
		// Reached on every path, finished or stopped, so the service always ends itself.
		service.stopSelf();
	}
}
