/*
 * Implements DeviceInfo2 by routing each getter to a function looked up by string key in a map
 * supplied at construction. Each getter builds a fresh ProxyCall subclass and hands it, with the
 * expected result class, to call, which runs it with the arguments the call object stored. The
 * shown subclasses pass those arguments to invoke, which finds the key in values, runs the stored
 * function through FunctionCaller and takes its first result. Failures inside a call are logged
 * and swallowed: reference results become null, and primitive results fall back to false, -1 or
 * zero.
 */
package com.mob.tools.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.os.Handler;
import android.view.View;

import com.mob.tools.MobLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

public class DeviceInfoProxy implements DeviceInfo2 {
	/**
	 * Maps string keys to function objects; invoke reads it on every call, and a null map makes
	 * every lookup yield nothing, so getters return null or their primitive defaults.
	 */
	private HashMap<String, Object> values;
	
	public DeviceInfoProxy(HashMap<String, Object> values) {
		// The map is kept as given rather than copied, so entries the caller adds or removes later
		// change what subsequent getters return.
		this.values = values;
	}
	
	/** Runs the call and casts its result; primitive types fall back to a default value. */
	private <T> T call(Class<T> cls, ProxyCall<T> procedure) {
		// Stays null unless run returns a non-null value that passes the cast below; the null case
		// then picks a default further down.
		Object ret = null;
		// A null class or procedure skips the call entirely and goes straight to the default
		// handling.
		if (cls != null && procedure != null) {
			try {
				// The procedure receives its own constructor arguments; this code may read the
				// private args field because Java lets an enclosing class access the private
				// members of its inner classes.
				T value = procedure.run(procedure.args);
				// Void results are ignored even when non-null, so void operations always finish
				// with ret null; they run only for their side effects.
				if (value != null && cls != Void.class) {
					// Class.cast on a primitive class object such as int.class rejects every
					// value, so each primitive target is checked through its wrapper class
					// instead; a wrapper mismatch throws ClassCastException and lands in the
					// catch.
					if (cls == boolean.class) {
						ret = Boolean.class.cast(value);
					} else if (cls == int.class) {
						ret = Integer.class.cast(value);
					} else if (cls == byte.class) {
						ret = Byte.class.cast(value);
					} else if (cls == char.class) {
						ret = Character.class.cast(value);
					} else if (cls == short.class) {
						ret = Short.class.cast(value);
					} else if (cls == long.class) {
						ret = Long.class.cast(value);
					} else if (cls == float.class) {
						ret = Float.class.cast(value);
					} else if (cls == double.class) {
						ret = Double.class.cast(value);
					} else {
						// Reference targets are checked against the raw class only, so for
						// ArrayList.class or HashMap.class the element and value types are not
						// verified here.
						ret = cls.cast(value);
					}
				}
			} catch (Throwable t) {
				// Any failure, from the lookup, the function or a cast, is logged at debug level
				// and discarded; ret is assigned only after a successful cast, so it stays null
				// here.
				MobLog.getInstance().d(t);
			}
		}
		
		// Supplies defaults only for the eight primitive classes; reference types, including Void,
		// return null. Without these defaults, getters declared with primitive return types would
		// throw NullPointerException when unboxing a null result.
		if (ret == null) {
			if (cls == boolean.class) {
				ret = Boolean.FALSE;
			} else if (cls == int.class) {
				// Ints default to -1, while every other numeric type defaults to zero.
				ret = -1;
			} else if (cls == byte.class) {
				ret = (byte) 0;
			} else if (cls == char.class) {
				ret = '\0';
			} else if (cls == short.class) {
				ret = (short) 0;
			} else if (cls == long.class) {
				ret = 0L;
			} else if (cls == float.class) {
				ret = 0.0f;
			} else if (cls == double.class) {
				ret = 0.0d;
			}
		}
		// Unchecked cast: T is the wrapper type inferred from cls (int.class gives Integer), and
		// the defaults above make it non-null for every primitive target, so unboxing in the
		// getters is safe.
		return (T) ret;
	}
	
	// calls() begin
	@Override
	public String getString84() {
		// Every getter below follows this pattern: construct a fresh call object for this one
		// request and let call run it, so no call object is reused or shared between requests.
		return call(String.class, new StringLookup84(this));
	}

	@Override
	public String getString85() {
		return call(String.class, new StringLookup85(this));
	}

	@Override
	public String[] getStringArray86() {
		return call(String[].class, new StringArrayLookup86(this));
	}

	@Override
	public String getString87() {
		return call(String.class, new StringLookup87(this));
	}

	@Override
	public int getInt88() {
		return call(int.class, new IntegerLookup88(this));
	}

	@Override
	public int getInt89() {
		return call(int.class, new IntegerLookup89(this));
	}

	@Override
	public int getInt91() {
		return call(int.class, new IntegerLookup91(this));
	}

	@Override
	public int getInt92() {
		return call(int.class, new IntegerLookup92(this));
	}

	@Override
	public int getInt93() {
		return call(int.class, new IntegerLookup93(this));
	}

	@Override
	public int getInt94() {
		return call(int.class, new IntegerLookup94(this));
	}

	@Override
	public int getInt95() {
		return call(int.class, new IntegerLookup95(this));
	}

	@Override
	public int getInt96() {
		return call(int.class, new IntegerLookup96(this));
	}

	@Override
	public ArrayList<HashMap<String, Object>> getList97() {
		// Passing the raw ArrayList.class makes call return a raw list that is converted unchecked
		// to the declared generic type; wrong element types surface only when the caller reads the
		// elements.
		return call(ArrayList.class, new ListLookup97(this));
	}

	@Override
	public HashMap<String, Object> getMap98() {
		return call(HashMap.class, new MapLookup98(this));
	}

	@Override
	public ArrayList<HashMap<String, Object>> getList99() {
		return call(ArrayList.class, new ListLookup99(this));
	}

	@Override
	public boolean getBoolean100() {
		// BooleanCall11 looks up the key "scwls"; a missing key, a null result or a non-Boolean
		// result all end as false.
		return call(boolean.class, new BooleanCall11(this));
	}

	@Override
	public int getInt102() {
		// IntegerCall3 reads key "govsit". Trace with that key absent: invoke returns null, run
		// returns null, call skips the casts and the getter returns the int default -1.
		return call(int.class, new IntegerCall3(this));
	}

	@Override
	public String getString103() {
		// StringCall26 reads key "govsnm"; any failure gives null rather than an empty string.
		return call(String.class, new StringCall26(this));
	}

	@Override
	public String getString104() {
		// Routed through StringCall27 to the function stored under "golgu"; failures give null.
		return call(String.class, new StringCall27(this));
	}

	@Override
	public String getString105() {
		// Routed through StringCall28 to the function stored under "gocnty"; failures give null.
		return call(String.class, new StringCall28(this));
	}

	@Override
	public HashMap<String, Object> getMap106() {
		// HashMapCall8 reads key "gcuin"; a non-map result makes its cast throw, which call logs
		// before returning null.
		return call(HashMap.class, new HashMapCall8(this));
	}

	@Override
	public ArrayList<ArrayList<String>> getList107() {
		// ArrayListCall7 reads key "gtydvin"; only the outer list type is checked, so the declared
		// inner ArrayList<String> element type is unverified.
		return call(ArrayList.class, new ArrayListCall7(this));
	}

	@Override
	public int getInt109() {
		// IntegerCall4 reads key "gsnbtns"; if the key is absent or the call fails, the result is
		// -1.
		return call(int.class, new IntegerCall4(this));
	}

	@Override
	public int getInt110() {
		// IntegerCall5 reads key "gsnbtmd"; if the key is absent or the call fails, the result is
		// -1.
		return call(int.class, new IntegerCall5(this));
	}

	@Override
	public String getString111() {
		return call(String.class, new StringLookup111(this));
	}

	@Override
	public HashMap<String, HashMap<String, Long>> getMap113() {
		return call(HashMap.class, new MapLookup113(this));
	}

	@Override
	public HashMap<String, Object> getMap151() {
		return call(HashMap.class, new MapLookup151(this));
	}

	@Override
	public ArrayList<HashMap<String, Object>> getList152() {
		return call(ArrayList.class, new ListLookup152(this));
	}

	@Override
	public String getString154() {
		return call(String.class, new StringLookup154(this));
	}

	@Override
	public String getString155() {
		return call(String.class, new StringLookup155(this));
	}

	@Override
	public String getString4() {
		return call(String.class, new StringLookup4(this));
	}

	@Override
	public String getString5() {
		return call(String.class, new StringLookup5(this));
	}

	@Override
	public int getInt7() {
		return call(int.class, new IntegerLookup7(this));
	}

	@Override
	public String getString8() {
		return call(String.class, new StringLookup8(this));
	}

	@Override
	public boolean getBoolean9() {
		return call(boolean.class, new BooleanLookup9(this));
	}

	@Override
	public String getString10() {
		// Unlike its neighbours, this getter uses StringCall25, which reads key "gcrtpcnm".
		return call(String.class, new StringCall25(this));
	}

	@Override
	public boolean getBoolean11() {
		// BooleanCall13 reads key "ciafgd"; failures give false.
		return call(boolean.class, new BooleanCall13(this));
	}

	@Override
	public Object getObject14() {
		return call(Object.class, new ObjectLookup14(this));
	}

	@Override
	public Context getContext() {
		// May return null when the function is absent or fails, so callers must check before using
		// the Context.
		return call(Context.class, new ContextLookup15(this));
	}

	@Override
	public String getString21() {
		return call(String.class, new StringLookup21(this));
	}

	@Override
	public String getString22() {
		return call(String.class, new StringLookup22(this));
	}

	@Override
	public long getLong25() {
		return call(long.class, new LongLookup25(this));
	}

	@Override
	public String getString26() {
		return call(String.class, new StringLookup26(this));
	}

	@Override
	public String getString27() {
		return call(String.class, new StringLookup27(this));
	}

	@Override
	public String getString28() {
		return call(String.class, new StringLookup28(this));
	}

	@Override
	public String getString29() {
		return call(String.class, new StringLookup29(this));
	}

	@Override
	public String getString30() {
		return call(String.class, new StringLookup30(this));
	}

	@Override
	public String getString31() {
		return call(String.class, new StringLookup31(this));
	}

	@Override
	public String getString32() {
		return call(String.class, new StringLookup32(this));
	}

	@Override
	public String getString33() {
		return call(String.class, new StringLookup33(this));
	}

	@Override
	public String getString34() {
		return call(String.class, new StringLookup34(this));
	}

	@Override
	public String getString36() {
		return call(String.class, new StringLookup36(this));
	}

	@Override
	public HashMap<String, Long> getMap114() {
		return call(HashMap.class, new MapLookup114(this));
	}

	@Override
	public int getInt115() {
		return call(int.class, new IntegerLookup115(this));
	}

	@Override
	public String getString116() {
		return call(String.class, new StringLookup116(this));
	}

	@Override
	public String getString117() {
		return call(String.class, new StringLookup117(this));
	}

	@Override
	public String getString118() {
		return call(String.class, new StringLookup118(this));
	}

	@Override
	public String getString120() {
		return call(String.class, new StringLookup120(this));
	}

	@Override
	public String getString121() {
		return call(String.class, new StringLookup121(this));
	}

	@Override
	public boolean getBoolean122() {
		return call(boolean.class, new BooleanLookup122(this));
	}

	@Override
	public int getInt124() {
		return call(int.class, new IntegerLookup124(this));
	}

	@Override
	public ArrayList<HashMap<String, String>> getList125() {
		return call(ArrayList.class, new ListLookup125(this));
	}

	@Override
	public String getString126() {
		return call(String.class, new StringLookup126(this));
	}

	@Override
	public HashMap<String, Object> getMap127() {
		return call(HashMap.class, new MapLookup127(this));
	}

	@Override
	public HashMap<String, String> getMap128() {
		return call(HashMap.class, new MapLookup128(this));
	}

	@Override
	public String getString129() {
		return call(String.class, new StringLookup129(this));
	}

	@Override
	public String getString130() {
		return call(String.class, new StringLookup130(this));
	}

	@Override
	public HashMap<String, Object> getMap131() {
		return call(HashMap.class, new MapLookup131(this));
	}

	@Override
	public String getString132() {
		return call(String.class, new StringLookup132(this));
	}

	@Override
	public String getString133() {
		return call(String.class, new StringLookup133(this));
	}

	@Override
	public String getString135() {
		return call(String.class, new StringLookup135(this));
	}

	@Override
	public HashMap<String, Object> getMap136() {
		return call(HashMap.class, new MapLookup136(this));
	}

	@Override
	public String getString137() {
		return call(String.class, new StringLookup137(this));
	}

	@Override
	public ArrayList<HashMap<String, String>> getList140() {
		return call(ArrayList.class, new ListLookup140(this));
	}

	@Override
	public ArrayList<HashMap<String, String>> getList141() {
		return call(ArrayList.class, new ListLookup141(this));
	}

	@Override
	public String getString144() {
		return call(String.class, new StringLookup144(this));
	}

	@Override
	public String getString146() {
		return call(String.class, new StringLookup146(this));
	}

	@Override
	public String getString150() {
		return call(String.class, new StringLookup150(this));
	}

	@Override
	public boolean getBoolean68() {
		return call(boolean.class, new BooleanLookup68(this));
	}

	@Override
	public String getString37() {
		return call(String.class, new StringLookup37(this));
	}

	@Override
	public String getString38() {
		return call(String.class, new StringLookup38(this));
	}

	@Override
	public HashMap<String, Object> getMap39() {
		return call(HashMap.class, new MapLookup39(this));
	}

	@Override
	public ApplicationInfo getApplicationInfo() {
		return call(ApplicationInfo.class, new ApplicationInfoLookup43(this));
	}

	@Override
	public ArrayList<HashMap<String, Object>> getList44() {
		return call(ArrayList.class, new ListLookup44(this));
	}

	@Override
	public String getString48() {
		return call(String.class, new StringLookup48(this));
	}

	@Override
	public String getString49() {
		return call(String.class, new StringLookup49(this));
	}

	@Override
	public String getString50() {
		return call(String.class, new StringLookup50(this));
	}

	@Override
	public long getLong51() {
		return call(long.class, new LongLookup51(this));
	}

	@Override
	public double getDouble52() {
		return call(double.class, new DoubleLookup52(this));
	}

	@Override
	public int getInt53() {
		return call(int.class, new IntegerLookup53(this));
	}

	@Override
	public boolean getBoolean54() {
		return call(boolean.class, new BooleanLookup54(this));
	}

	@Override
	public String getString55() {
		return call(String.class, new StringLookup55(this));
	}

	@Override
	public String getString56() {
		return call(String.class, new StringLookup56(this));
	}

	@Override
	public int getInt58() {
		return call(int.class, new IntegerLookup58(this));
	}

	@Override
	public int getInt59() {
		return call(int.class, new IntegerLookup59(this));
	}

	@Override
	public String getString60() {
		return call(String.class, new StringLookup60(this));
	}

	@Override
	public int getInt61() {
		return call(int.class, new IntegerLookup61(this));
	}

	@Override
	public boolean getBoolean79() {
		return call(boolean.class, new BooleanLookup79(this));
	}

	@Override
	public boolean getBoolean90() {
		return call(boolean.class, new BooleanLookup90(this));
	}

	@Override
	public boolean getBoolean101() {
		// BooleanCall12 reads key "vnmt"; failures give false.
		return call(boolean.class, new BooleanCall12(this));
	}

	@Override
	public boolean getBoolean112() {
		return call(boolean.class, new BooleanLookup112(this));
	}

	@Override
	public boolean getBoolean123() {
		return call(boolean.class, new BooleanLookup123(this));
	}

	@Override
	public boolean getBoolean134() {
		return call(boolean.class, new BooleanLookup134(this));
	}

	@Override
	public boolean getBoolean145() {
		return call(boolean.class, new BooleanLookup145(this));
	}

	@Override
	public boolean getBoolean2() {
		return call(boolean.class, new BooleanLookup2(this));
	}

	@Override
	public boolean getBoolean24() {
		return call(boolean.class, new BooleanLookup24(this));
	}

	@Override
	public String getString35() {
		return call(String.class, new StringLookup35(this));
	}

	@Override
	public String getString46() {
		return call(String.class, new StringLookup46(this));
	}

	@Override
	public String getString57() {
		return call(String.class, new StringLookup57(this));
	}

	@Override
	public String getString65() {
		return call(String.class, new StringLookup65(this));
	}

	@Override
	public String getString66() {
		return call(String.class, new StringLookup66(this));
	}

	@Override
	public String[] getStringArray69() {
		return call(String[].class, new StringArrayLookup69(this));
	}

	@Override
	public String getString70() {
		return call(String.class, new StringLookup70(this));
	}

	@Override
	public String getString72() {
		return call(String.class, new StringLookup72(this));
	}

	@Override
	public String getString74() {
		return call(String.class, new StringLookup74(this));
	}

	@Override
	public String getString76() {
		return call(String.class, new StringLookup76(this));
	}

	@Override
	public String getString78() {
		return call(String.class, new StringLookup78(this));
	}

	@Override
	public String getString80() {
		return call(String.class, new StringLookup80(this));
	}

	@Override
	public String getString81() {
		return call(String.class, new StringLookup81(this));
	}

	@Override
	public String getString82() {
		return call(String.class, new StringLookup82(this));
	}

	@Override
	public String getString83() {
		return call(String.class, new StringLookup83(this));
	}

	@Override
	public String getString67(boolean flag) {
		// Arguments given to the call object's constructor are what call later hands back to run,
		// so their order here is the order the call receives.
		return call(String.class, new StringLookup67(this, flag));
	}

	@Override
	public String getString71(boolean flag) {
		return call(String.class, new StringLookup71(this, flag));
	}

	@Override
	public String getString73(boolean flag) {
		return call(String.class, new StringLookup73(this, flag));
	}

	@Override
	public String getString75(boolean flag) {
		return call(String.class, new StringLookup75(this, flag));
	}

	@Override
	public String getString77(boolean flag) {
		return call(String.class, new StringLookup77(this, flag));
	}

	@Override
	public String getString119(boolean flag) {
		return call(String.class, new StringLookup119(this, flag));
	}

	@Override
	public ArrayList<HashMap<String, String>> getList138(boolean flag) {
		return call(ArrayList.class, new ListLookup138(this, flag));
	}

	@Override
	public String getString147(boolean flag) {
		return call(String.class, new StringLookup147(this, flag));
	}

	@Override
	public String getString143(String name) {
		return call(String.class, new StringLookup143(this, name));
	}

	@Override
	public String getString148(String name) {
		return call(String.class, new StringLookup148(this, name));
	}

	@Override
	public List<String> getList149(String name) {
		return call(List.class, new ListLookup149(this, name));
	}

	@Override
	public boolean getBoolean153(String name) {
		return call(boolean.class, new BooleanLookup153(this, name));
	}

	@Override
	public String getString3(String name) {
		return call(String.class, new StringLookup3(this, name));
	}

	@Override
	public String getString6(String name) {
		return call(String.class, new StringLookup6(this, name));
	}

	@Override
	public boolean getBoolean12(String name) {
		return call(boolean.class, new BooleanLookup12(this, name));
	}

	@Override
	public ResolveInfo resolveIntent(Intent intent, int flags) {
		// Null means either no match or a failed lookup; the two cases cannot be told apart here.
		return call(ResolveInfo.class, new ResolveInfoLookup17(this, intent, flags));
	}

	@Override
	public void run20(View view) {
		// Void calls return nothing and swallow errors, so the caller cannot learn whether the
		// operation ran.
		call(Void.class, new VoidLookup20(this, view));
	}

	@Override
	public Object getObject62(int first, int second, boolean flag) {
		return call(Object.class, new ObjectLookup62(this, first, second, flag));
	}

	@Override
	public Object getObject63(boolean flag, int first,
			String name, int second) {
		return call(Object.class, new ObjectLookup63(this, flag, first, name, second));
	}

	@Override
	public boolean getBoolean1() {
		// BooleanCall10 reads key "cird"; failures give false.
		return call(boolean.class, new BooleanCall10(this));
	}

	@Override
	public boolean getBoolean13(String name) {
		return call(boolean.class, new BooleanLookup13(this, name));
	}

	@Override
	public String getString64(boolean flag) {
		return call(String.class, new StringLookup64(this, flag));
	}

	@Override
	public void run108(Handler.Callback callback) {
		// VoidCall3 hands the callback to the function stored under "gbtrstt"; errors are logged
		// and swallowed.
		call(Void.class, new VoidCall3(this, callback));
	}

	@Override
	public ArrayList<HashMap<String, String>> getList139(boolean first,
			boolean second) {
		return call(ArrayList.class, new ListLookup139(this, first, second));
	}

	@Override
	public Location getLocation(int first, int second, boolean flag) {
		// Null when the mapped function yields no location or the lookup fails.
		return call(Location.class, new LocationLookup142(this, first, second, flag));
	}

	@Override
	public List<ResolveInfo> queryIntent(Intent intent, int flags) {
		// Raw List.class: the ResolveInfo element type is not checked, and the result may be null
		// rather than an empty list.
		return call(List.class, new ListLookup16(this, intent, flags));
	}

	@Override
	public PackageInfo getPackageInfo(boolean flag, int first,
			String name, int second) {
		return call(PackageInfo.class, new PackageInfoLookup18(this, flag, first, name, second));
	}

	@Override
	public void run19(View view) {
		call(Void.class, new VoidLookup19(this, view));
	}

	@Override
	public String getString23(String first, String second) {
		return call(String.class, new StringLookup23(this, first, second));
	}

	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
		// Any error while unregistering is logged and swallowed, so callers get no signal of
		// failure.
		call(Void.class, new VoidLookup40(this, receiver));
	}

	@Override
	public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// Registration failures are swallowed the same way, so a caller cannot tell from this
		// method whether the receiver was registered.
		call(Void.class, new VoidLookup41(this, receiver, filter));
	}

	@Override
	public void run42(BlockingQueue<Boolean> queue) {
		// The queue only becomes the call's argument; nothing is offered to or taken from it in
		// this class.
		call(Void.class, new VoidLookup42(this, queue));
	}

	@Override
	public ApplicationInfo getApplicationInfo(String name, int flags) {
		// Looks up application info by name and flags; null on absence or failure.
		return call(ApplicationInfo.class, new ApplicationInfoLookup45(this, name, flags));
	}

	@Override
	public ApplicationInfo getApplicationInfo(boolean flag, String name, int flags) {
		return call(ApplicationInfo.class, new ApplicationInfoLookup47(this, flag, name, flags));
	}
	// calls() end
	
	abstract class ProxyCall<T> {
		
		/** Performs the call with the given arguments. */
		abstract T run(Object[] paramters);

		/**
		 * Arguments captured at construction; call passes them back into run, so each ProxyCall
		 * carries its own inputs.
		 */
		private Object[] args;
		/**
		 * ProxyCall is an inner class, so subclasses declared outside DeviceInfoProxy must invoke
		 * this constructor as proxy.super(args) to bind the enclosing instance.
		 */
		public ProxyCall(Object...args) {
			this.args = args;
		}
		
		/**
		 * The cast is unchecked and erased at runtime, so it cannot throw here; the real type
		 * checks happen in the subclass's explicit cast and in call.
		 */
		@SuppressWarnings("unchecked")
		protected T cast(Object v) {
			return (T) v;
		}
		
	}
	
	/**
	 * Runs the function stored under name with the given parameters and returns its first result,
	 * or null when the map is null, the key is absent, the result list is null or empty, or
	 * anything throws.
	 */
	Object invoke(String name, Object[] paramters) {
		try {
			// containsKey is tested rather than relying on get, so a key mapped to null is still
			// passed on to FunctionCaller.
			if (values != null && values.containsKey(name)) {
				Object m = values.get(name);
				// FunctionCaller returns a list of results; only the first element is used and any
				// others are ignored.
				LinkedList<Object> results = com.mob.commons.cc.FunctionCaller.call(m, paramters);
				if (results != null && !results.isEmpty()) {
					Object data = results.get(0);
					return data;
				}
			}
		} catch(Throwable t) {
			// Failures are logged at debug level and turned into a null result, which call then
			// maps to null or a primitive default.
			MobLog.getInstance().d(t);
		}
		return null;
	}
	
}
