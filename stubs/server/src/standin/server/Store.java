/*
 * Part of the stand-in server (see WatchServer): what it keeps in memory — accounts, watches
 * (each with its baby profile, family, positions and alerts) and served files.
 */
package standin.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
	public static final long TOKEN_EXPIRE = 604800;
	/** The watch is not bound to this account (any more): the app drops it. */
	public static final int DEVICE_GONE = 111;
	private static final SecureRandom random = new SecureRandom();

	public static class Account {
		public String uid;
		public String phone;
		public String areaCode;
		public String password;
		public String email;
		public boolean emailActive;
		public String token;
		public long tokenTime;
		public String clientId;
		public Map<String, String> keywords = new LinkedHashMap<String, String>();
	}

	public static class Member {
		public String uid;
		public String phone;
		public String relation;
		/** This member's own name for the baby (DEVICE_FAMILY_BABY_SET), or null. */
		public String nickName;
		/** 1 = joined, 0 = invited and not yet registered. */
		public int state;

		public Member(String uid, String phone, String relation, int state) {
			this.uid = uid;
			this.phone = phone;
			this.relation = relation;
			this.state = state;
		}
	}

	public static class Device {
		public String id;
		public String sn;
		/** The watch's own SIM number, with its country prefix, e.g. "+8613800000000". */
		public String fullPhone = "";
		public String version = "2";
		public String adminUid;
		public String bindTime;
		/** The baby profile, under the names the app reads (nickName, sex, birthday, ...). */
		public Map<String, Object> baby = new LinkedHashMap<String, Object>();
		/** Family members by uid (and invited phones); the admin comes first. */
		public List<Member> members = new ArrayList<Member>();
		/** Reported positions, oldest first, as the app reads them (lat, lng, positionTime ...). */
		public List<Map<String, Object>> locations = new ArrayList<Map<String, Object>>();
		/** Alerts the watch raised, oldest first. */
		public List<Map<String, Object>> alerts = new ArrayList<Map<String, Object>>();
		/** Safe areas, as the app reads them (id, name, lat, lng, radius, address ...). */
		public List<Map<String, Object>> safeAreas = new ArrayList<Map<String, Object>>();
		/** Commands sent to the watch ("findWatch", "shutdown", "monitor:<phone>", ...). */
		public List<String> commands = new ArrayList<String>();
		/** Chat messages with the watch, both ways, oldest first (see ChatApi). */
		public List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
		/** The family group's chat (see FamilyChatApi), oldest first. */
		public List<Map<String, Object>> familyMessages = new ArrayList<Map<String, Object>>();
		/** What the phone network counted on the watch's SIM this month (the call plan's use). */
		public long simVoiceSeconds;
		public long simDataBytes;

		public Member member(String uid) {
			for (Member m : members) {
				if (uid.equals(m.uid)) {
					return m;
				}
			}
			return null;
		}
	}

	/** A file the server serves at its path (head images, voice messages, update packages). */
	public static class Binary {
		public final String type;
		public final byte[] bytes;

		public Binary(String type, byte[] bytes) {
			this.type = type;
			this.bytes = bytes;
		}
	}

	public final Map<String, Account> accountsByPhone = new LinkedHashMap<String, Account>();
	public final Map<String, Account> accountsByUid = new LinkedHashMap<String, Account>();
	public final Map<String, Device> devicesById = new LinkedHashMap<String, Device>();
	public final Map<String, Device> devicesBySn = new LinkedHashMap<String, Device>();
	/** The verification codes "sent" by SMS, by phone: read them through /standin/code. */
	public final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
	/** The mails "sent" (new passwords, activation links), by address: /standin/mail. */
	public final Map<String, String> mails = new LinkedHashMap<String, String>();
	public final Map<String, Binary> files = new LinkedHashMap<String, Binary>();
	/** Messages the push service (Getui) is to deliver, by client id, oldest first (see PushApi). */
	public final Map<String, List<String>> pushes = new LinkedHashMap<String, List<String>>();
	/** The moments parents publish, oldest first (see MomentApi). */
	public final List<MomentApi.Topic> topics = new ArrayList<MomentApi.Topic>();
	/** The newest app version the server offers (VERSION_LAST); the build's own is 1. */
	public int latestVersionCode = 1;
	public boolean forceUpdate = false;
	private int nextUid = 10001;
	private int nextDevice = 20001;

	public Account addAccount(String phone, String areaCode, String password, String email) {
		Account a = new Account();
		a.uid = String.valueOf(nextUid++);
		a.phone = phone;
		a.areaCode = areaCode;
		a.password = password;
		a.email = email;
		accountsByPhone.put(phone, a);
		accountsByUid.put(a.uid, a);
		return a;
	}

	/** A watch as it leaves the factory: a device number and the SIM number inside it. */
	public Device addDevice(String sn, String fullPhone) {
		Device d = new Device();
		d.id = String.valueOf(nextDevice++);
		d.sn = sn;
		d.fullPhone = fullPhone;
		d.baby.put("nickName", "");
		d.baby.put("sex", 0);
		d.baby.put("birthday", "");
		d.baby.put("bodyHeight", 0);
		d.baby.put("bodyWeight", 0);
		d.baby.put("grade", 0);
		d.baby.put("address", "");
		d.baby.put("headImage", "");
		d.baby.put("flowerIndex", 0);
		d.baby.put("flowerCount", 0);
		d.baby.put("rewards", "");
		devicesById.put(d.id, d);
		devicesBySn.put(sn, d);
		return d;
	}

	/** Binds a watch to an account; the first to bind it is its admin. */
	public void bind(Device d, Account account, String relation) {
		if (d.adminUid == null) {
			d.adminUid = account.uid;
			d.bindTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		}
		Member m = d.member(account.uid);
		if (m == null) {
			d.members.add(new Member(account.uid, account.phone, relation, 1));
		} else {
			m.state = 1;
		}
	}

	/** The watches an account has joined, in binding order. */
	public List<Device> devicesOf(Account account) {
		List<Device> list = new ArrayList<Device>();
		for (Device d : devicesById.values()) {
			Member m = d.member(account.uid);
			if (m != null && m.state == 1) {
				list.add(d);
			}
		}
		return list;
	}

	public Device deviceOf(Account account, String id) throws WatchServer.ApiError {
		Device d = devicesById.get(id);
		if (d == null || d.member(account.uid) == null) {
			throw new WatchServer.ApiError(DEVICE_GONE);
		}
		return d;
	}

	/** A device as DEVICE_LIST and DEVICE_BABY_INFO send it. */
	public Map<String, Object> deviceJson(Device d) {
		Map<String, Object> json = new LinkedHashMap<String, Object>(d.baby);
		json.put("id", d.id);
		json.put("realNo", d.sn);
		json.put("bindTime", d.bindTime);
		json.put("version", d.version);
		json.put("fullPhone", d.fullPhone);
		json.put("userId", d.adminUid == null ? null : Long.valueOf(d.adminUid));
		return json;
	}

	/** Takes the pushes waiting for a client id: the start and the tests hand them to PushManager.push. */
	public synchronized List<String> takePushes(String clientId) {
		List<String> list = pushes.remove(clientId);
		return list == null ? new ArrayList<String>() : list;
	}

	public static String randomToken() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			sb.append(Integer.toHexString(random.nextInt(16)));
		}
		return sb.toString();
	}

	public static String randomDigits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}
}
