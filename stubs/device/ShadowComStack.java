/*
 * Stand-in for the native device stack behind com.velvebex.jni.ComStack, used by the tests: a
 * Robolectric shadow of ComStack's natives that answers from device-data.json (device-stack.md §12).
 */
package device;

import com.velvebex.jni.ComStack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * SIP registration succeeds for the SIP user, domain and PSK of a plant in the data file, connect
 * for that plant's callee and domain (then state 1); device detection announces the plant's
 * devices; each poll reports the stored values of the order's LRIs for logged-in devices, or the
 * login error 0x17 after a wrong plant password; setParameterTag replaces the stored value, so the
 * next poll echoes it; shutdownAdapter reports state 0; a failed connect sets the last connection
 * error to the data file's connectError. The data file is
 * stubs/device/device-data.json, or the file named by the system property device.data.
 */
@Implements(ComStack.class)
public class ShadowComStack {
	private static final int LOGIN_ERROR = 0x17;
	private static final List<String> journal = new CopyOnWriteArrayList<>();
	private static final Set<String> failing = ConcurrentHashMap.newKeySet();
	private static final List<Order> orders = new CopyOnWriteArrayList<>();
	private static final Map<String, Object> values = new ConcurrentHashMap<>();
	private static final Map<String, String> tags = new ConcurrentHashMap<>();
	private static final Set<Integer> loggedIn = ConcurrentHashMap.newKeySet();
	private static final Set<Integer> loginFailed = ConcurrentHashMap.newKeySet();
	private static volatile JSONObject data;
	private static volatile JSONObject registered;
	private static volatile JSONObject connected;
	private static volatile boolean polling = true;
	private static volatile int lastConError;
	private static volatile double periodScale = 1;
	private static ScheduledExecutorService poller;

	@RealObject
	private ComStack real;

	/**
	 * Forgets all state, scripts and poll orders and reads the data file again; tests call it first
	 * (Robolectric resets no custom shadow).
	 */
	public static synchronized void reset() {
		if (poller != null) {
			poller.shutdownNow();
			poller = null;
		}
		orders.clear();
		journal.clear();
		failing.clear();
		values.clear();
		tags.clear();
		loggedIn.clear();
		loginFailed.clear();
		data = null;
		registered = null;
		connected = null;
		polling = true;
		lastConError = 0;
		periodScale = 1;
	}

	/** The native calls so far, except trigger pulses, as "name(arg, ...)"; LRI arrays in hex. */
	public static List<String> journal() {
		return new ArrayList<>(journal);
	}

	/** Reports the values of every active poll order now, on the calling thread. */
	public static void tick() {
		for (Order order : orders) {
			order.deliver();
		}
	}

	/** Poll periods of later orders are the addPollOrder seconds times this (default 1); 0 polls only on {@link #tick()}. */
	public static void setPeriodScale(double scale) {
		periodScale = scale;
	}

	/**
	 * The named natives fail until reset: they return false, checkForAdapterErrorStates true, and a
	 * failed loginOnDevice makes the polls of that device report the login error.
	 */
	public static void fail(String... natives) {
		failing.addAll(Arrays.asList(natives));
	}

	@Implementation
	protected String getInfoTagForLRI(short obj, int lri) {
		log("getInfoTagForLRI", obj, lri);
		return tag(lri);
	}

	@Implementation
	protected boolean setSD2pSerialNumber(int pollSern) {
		return ok("setSD2pSerialNumber", pollSern);
	}

	@Implementation
	protected boolean setActivePolling(boolean enabled) {
		polling = enabled;
		return ok("setActivePolling", enabled);
	}

	@Implementation
	protected boolean setSIPSettings(String psk, String sipUser, String sipPasswd, String sipDomain, String sipAuthUser) {
		registered = null;
		if (!ok("setSIPSettings", psk, sipUser, sipPasswd, sipDomain, sipAuthUser)) {
			return false;
		}
		JSONArray plants = data().optJSONArray("plants");
		for (int i = 0; i < plants.length(); i++) {
			JSONObject plant = plants.optJSONObject(i);
			if (plant.optString("sipUser").equals(sipUser) && plant.optString("domain").equals(sipDomain) && plant.optString("psk").equals(psk)) {
				registered = plant;
			}
		}
		return true;
	}

	@Implementation
	protected boolean initAdapter(int loginUserId, String plantPassword) {
		return ok("initAdapter", loginUserId, plantPassword);
	}

	@Implementation
	protected boolean adapterIsSIPRegistered() {
		return ok("adapterIsSIPRegistered") && registered != null;
	}

	@Implementation
	protected boolean checkForAdapterErrorStates() {
		return !ok("checkForAdapterErrorStates") || registered == null;
	}

	@Implementation
	protected boolean connect(String callee, String domain) {
		JSONObject plant = registered;
		if (!ok("connect", callee, domain) || plant == null || !plant.optString("callee").equals(callee) || !plant.optString("domain").equals(domain)) {
			lastConError = data().optInt("connectError");
			return false;
		}
		lastConError = 0;
		connected = plant;
		real.setPlantState(1);
		return true;
	}

	@Implementation
	protected void startDeviceDetection() {
		log("startDeviceDetection");
		JSONObject plant = connected;
		JSONArray devices = plant == null ? new JSONArray() : plant.optJSONArray("devices");
		for (int i = 0; i < devices.length(); i++) {
			JSONObject device = devices.optJSONObject(i);
			ReflectionHelpers.callInstanceMethod(real, "onNewDevice", ClassParameter.from(int.class, device.optInt("susy")),
					ClassParameter.from(int.class, serial(device)));
		}
	}

	@Implementation
	protected boolean loginOnDevice(int serial, short susy, int loginUserId, String password) {
		JSONObject plant = connected;
		boolean ok = ok("loginOnDevice", serial, susy, loginUserId, password)
				&& (plant == null || !plant.has("password") || plant.optString("password").equals(password));
		(ok ? loggedIn : loginFailed).add(serial);
		(ok ? loginFailed : loggedIn).remove(serial);
		return ok;
	}

	@Implementation
	protected boolean logoutOnAllDevices() {
		loggedIn.clear();
		loginFailed.clear();
		return ok("logoutOnAllDevices");
	}

	@Implementation
	protected boolean addPollOrder(int serial, short susy, int obj, long[] lris, int period, boolean bulk) {
		if (!ok("addPollOrder", serial, susy, obj, lris, period, bulk)) {
			return false;
		}
		Order order = new Order(real, serial, susy, obj, lris);
		long ms = (long) (period * 1000 * periodScale);
		if (ms > 0) {
			synchronized (ShadowComStack.class) {
				if (poller == null) {
					poller = Executors.newSingleThreadScheduledExecutor(r -> {
						Thread thread = new Thread(r, "device poll");
						thread.setDaemon(true);
						return thread;
					});
				}
				order.future = poller.scheduleAtFixedRate(order::deliver, ms, ms, TimeUnit.MILLISECONDS);
			}
		}
		orders.add(order);
		return true;
	}

	@Implementation
	protected boolean remPollOrder(int serial, short susy, int obj, long[] lris) {
		for (Order order : orders) {
			if (order.serial == serial && order.susy == susy && order.obj == obj && Arrays.equals(order.lris, lris)) {
				order.cancel();
			}
		}
		return ok("remPollOrder", serial, susy, obj, lris);
	}

	@Implementation
	protected boolean remPollOrdersOfAllDevices() {
		cancelAll();
		return ok("remPollOrdersOfAllDevices");
	}

	@Implementation
	protected boolean setParameterTag(short obj, int lri, int value, short susy, int serial) {
		if (!ok("setParameterTag", obj, lri, value, susy, serial) || device(serial, susy) == null) {
			return false;
		}
		values.put(key(serial, lri), value);
		return true;
	}

	@Implementation
	protected boolean triggerLow() {
		return true;
	}

	@Implementation
	protected boolean triggerHigh() {
		return true;
	}

	@Implementation
	protected boolean shutdownAdapter() {
		cancelAll();
		connected = null;
		registered = null;
		real.setPlantState(0);
		return ok("shutdownAdapter");
	}

	@Implementation
	protected int getLastConError() {
		log("getLastConError");
		return lastConError;
	}

	@Implementation
	protected void setLastConError(int nr) {
		log("setLastConError", nr);
		lastConError = nr;
	}

	@Implementation
	protected boolean addPollOrderForAllInverterPowersEvery(int collectValues) {
		throw new UnsupportedOperationException("addPollOrderForAllInverterPowersEvery");
	}

	@Implementation
	protected long getLoginErrorCount(int susy, int serial) {
		throw new UnsupportedOperationException("getLoginErrorCount");
	}

	@Implementation
	protected void resetLoginErrorCount(int susy, int serial) {
		throw new UnsupportedOperationException("resetLoginErrorCount");
	}

	/** A poll order as placed by addPollOrder. */
	private static class Order {
		final ComStack stack;
		final int serial;
		final int susy;
		final int obj;
		final long[] lris;
		ScheduledFuture<?> future;

		Order(ComStack stack, int serial, int susy, int obj, long[] lris) {
			this.stack = stack;
			this.serial = serial;
			this.susy = susy;
			this.obj = obj;
			this.lris = lris;
		}

		void cancel() {
			if (future != null) {
				future.cancel(false);
			}
			orders.remove(this);
		}

		void deliver() {
			if (!polling || device(serial, susy) == null) {
				return;
			}
			if (loginFailed.contains(serial)) {
				call("onDeviceStatusError", ClassParameter.from(int.class, susy), ClassParameter.from(int.class, serial),
						ClassParameter.from(int.class, LOGIN_ERROR));
				return;
			}
			if (!loggedIn.contains(serial)) {
				return;
			}
			int now = (int) (System.currentTimeMillis() / 1000);
			for (long lri : lris) {
				Object value = values.get(key(serial, (int) lri));
				if (value != null) {
					ClassParameter<?> sample = value instanceof Number ? ClassParameter.from(float.class, ((Number) value).floatValue())
							: ClassParameter.from(String.class, value.toString());
					call("onNewValue", ClassParameter.from(int.class, susy), ClassParameter.from(int.class, serial),
							ClassParameter.from(String.class, tag((int) lri)), sample, ClassParameter.from(int.class, now));
				}
			}
		}

		private void call(String method, ClassParameter<?>... args) {
			ReflectionHelpers.callInstanceMethod(stack, method, args);
		}
	}

	private static void cancelAll() {
		for (Order order : orders) {
			order.cancel();
		}
	}

	private static boolean ok(String name, Object... args) {
		log(name, args);
		return !failing.contains(name);
	}

	private static void log(String name, Object... args) {
		StringBuilder entry = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i];
			if (arg instanceof long[]) {
				StringBuilder lris = new StringBuilder("[");
				for (long lri : (long[]) arg) {
					lris.append(lris.length() > 1 ? ", " : "").append(String.format("0x%08X", lri));
				}
				arg = lris.append(']');
			}
			entry.append(i > 0 ? ", " : "").append(arg);
		}
		journal.add(entry.append(')').toString());
	}

	private static String hex(int lri) {
		return String.format("%08X", lri & 0xFFFFFF00);
	}

	private static String tag(int lri) {
		data();
		return tags.get(hex(lri));
	}

	private static String key(int serial, int lri) {
		return serial + ":" + hex(lri);
	}

	/** The serial number as the app's PlantDevice.getSerialnumberAsInt gives it. */
	private static int serial(JSONObject device) {
		return (int) Long.parseLong(device.optString("serial"));
	}

	private static JSONObject device(int serial, int susy) {
		JSONObject plant = connected;
		JSONArray devices = plant == null ? new JSONArray() : plant.optJSONArray("devices");
		for (int i = 0; i < devices.length(); i++) {
			JSONObject device = devices.optJSONObject(i);
			if (serial(device) == serial && device.optInt("susy") == susy) {
				return device;
			}
		}
		return null;
	}

	private static synchronized JSONObject data() {
		if (data == null) {
			File file = new File(System.getProperty("device.data", "stubs/device/device-data.json"));
			try {
				JSONObject read = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
				JSONObject names = read.getJSONObject("tags");
				for (Iterator<String> lris = names.keys(); lris.hasNext();) {
					String lri = lris.next();
					tags.put(hex((int) Long.parseLong(lri, 16)), names.getString(lri));
				}
				JSONArray plants = read.getJSONArray("plants");
				for (int i = 0; i < plants.length(); i++) {
					JSONArray devices = plants.getJSONObject(i).getJSONArray("devices");
					for (int j = 0; j < devices.length(); j++) {
						JSONObject device = devices.getJSONObject(j);
						JSONObject deviceValues = device.getJSONObject("values");
						for (Iterator<String> lris = deviceValues.keys(); lris.hasNext();) {
							String lri = lris.next();
							values.put(key(serial(device), (int) Long.parseLong(lri, 16)), deviceValues.get(lri));
						}
					}
				}
				data = read;
			} catch (IOException | JSONException e) {
				throw new IllegalStateException("device data " + file.getAbsolutePath(), e);
			}
		}
		return data;
	}
}
