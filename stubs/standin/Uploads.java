/*
 * Stand-in backend (see StandInServer): /pic/androidUpload.do stores the uploaded files and serves each
 * back under the path it returns (upload/<type>/<date>/<name>, below any image host, and below /img,
 * where the moments' screens look for it). A "userHead"
 * upload becomes the account's photo; other types are handed to the area that registered them.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Uploads {

	/** What an upload of a type does with the stored paths; returns the reply. */
	interface Handler {
		Object uploaded(StandInServer.Request request, List<String> paths) throws Exception;
	}

	private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<String, Handler>();

	private Uploads() {
	}

	static void on(String type, Handler handler) {
		HANDLERS.put(type, handler);
	}

	static void register() {
		on("userHead", (r, paths) -> {
			if (paths.isEmpty() || !Users.USERS.containsKey(r.get("userId"))) {
				return StandInServer.fail("上传失败");
			}
			Users.USERS.get(r.get("userId")).put("userPhoto", paths.get(0));
			return StandInServer.ok(paths.get(0));
		});
		StandInServer.route("/pic/androidUpload.do", r -> {
			Handler handler = HANDLERS.get(r.get("type"));
			if (handler == null) {
				return StandInServer.fail("不支持的上传类型");
			}
			String folder = "upload/" + r.get("type") + "/" + new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "/";
			List<String> paths = new ArrayList<String>();
			for (byte[] file : r.files.values()) {
				String path = folder + UUID.randomUUID() + ".png";
				StandInServer.route("/" + path, get -> file);
				StandInServer.route("/img/" + path, get -> file);
				paths.add(path);
			}
			return handler.uploaded(r, paths);
		});
	}
}
