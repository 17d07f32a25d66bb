/*
 * Part of the stand-in server (see WatchServer): the family circle and the relation name.
 */
package standin.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class FamilyApi {
	/** Only the watch's admin may invite or remove. */
	static final int NOT_ADMIN = 107;
	/** The family circle is full. */
	static final int MEMBERS_LIMIT = 146;
	static final int MAX_MEMBERS = 10;

	void install(final WatchServer server) {
		final Store store = server.store;
		// 亲情圈：管理员放在最后（应用把最后一个当作管理员）；未接受邀请的 state 为 2
		server.signed("/device/family/list", call -> {
			Store.Device d = call.device(store);
			List<Map<String, Object>> invites = new ArrayList<Map<String, Object>>();
			Map<String, Object> admin = null;
			for (Store.Member m : d.members) {
				boolean isAdmin = m.uid != null && m.uid.equals(d.adminUid);
				Map<String, Object> json = WatchServer.map("relateName", m.relation, "isAdmin", isAdmin ? 1 : 0,
						"userId", m.uid == null ? null : Long.valueOf(m.uid), "phone", m.phone,
						"deviceId", Long.valueOf(d.id), "state", m.state == 1 ? 1 : 2);
				if (isAdmin) {
					admin = json;
				} else {
					invites.add(json);
				}
			}
			if (admin != null) {
				invites.add(admin);
			}
			return WatchServer.map("invites", invites);
		});
		// 邀请：按手机号加入亲情圈，对方绑定这块手表时成为成员
		server.signed("/invite/add", call -> {
			Store.Device d = adminDevice(store, call);
			String phone = call.get("phone");
			for (Store.Member m : d.members) {
				if (phone.equals(m.phone)) {
					return null;
				}
			}
			if (d.members.size() >= MAX_MEMBERS) {
				throw new WatchServer.ApiError(MEMBERS_LIMIT);
			}
			Store.Account invited = store.accountsByPhone.get(phone);
			d.members.add(new Store.Member(invited == null ? null : invited.uid, phone, "", 0));
			return null;
		});
		server.signed("/invite/remove", call -> {
			Store.Device d = adminDevice(store, call);
			String phone = call.get("phone");
			for (Iterator<Store.Member> it = d.members.iterator(); it.hasNext();) {
				Store.Member m = it.next();
				if (phone.equals(m.phone) && !d.adminUid.equals(m.uid)) {
					it.remove();
				}
			}
			return null;
		});
		// 我和宝贝的关系（relateName），非管理员给宝贝起的昵称（nickName）
		server.signed("/device/family/baby", call -> {
			Store.Member me = call.device(store).member(call.account.uid);
			me.relation = call.opt("relateName", me.relation);
			me.nickName = call.opt("nickName", me.nickName);
			return null;
		});
	}

	private static Store.Device adminDevice(Store store, WatchServer.Call call) throws WatchServer.ApiError {
		Store.Device d = call.device(store);
		if (!call.account.uid.equals(d.adminUid)) {
			throw new WatchServer.ApiError(NOT_ADMIN);
		}
		return d;
	}
}
