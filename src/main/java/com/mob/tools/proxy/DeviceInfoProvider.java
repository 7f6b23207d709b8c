/*
 * Exposes device, network, package and system queries behind the DeviceInfo interface by wrapping
 * each query in an anonymous Request2 subclass and passing it to execute. Every query method
 * follows the same path: it builds a Request2 from its parameters, and that request's run method
 * calls a static method on Data with the shared context field. execute then casts the value to the
 * requested type and absorbs any Throwable. Failures never reach callers; they are logged and
 * turned into null for object types or a fixed default for primitives. The context given to the
 * constructor is the only state the provider keeps.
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * 设备信息获取的实现，包含了各种系统属性，application context属性
 * @category 设备的各种参数信息
 */
public class DeviceInfoProvider implements DeviceInfo {
  /**
   * Forwarded to every Data call except isRooted and setCallback. It is assigned only in the
   * constructor and never checked for null here, so a null context reaches Data unchanged.
   */
  private Context context;
  
  /**
   * No query runs at construction; each query reads this context at the moment it is called, not a
   * value captured earlier.
   */
  public DeviceInfoProvider(Context context) {
    this.context = context;
  }
  
  // A single call whose arguments are kept in a list and handed to run()
  abstract class Request2<T> {
    /**
     * Holds the constructor's varargs as a growable list, and execute hands it to run. The
     * anonymous run methods in this class read the captured final parameters of their enclosing
     * method directly rather than indexing into this list.
     */
    private ArrayList<Object> arguments; 
    
    /**
     * With no arguments Arrays.asList yields an empty list. Primitive arguments arrive boxed by
     * varargs, so getBitmap(100, 50, true) stores [100, 50, true] as Integer, Integer, Boolean, in
     * parameter order.
     */
    public Request2(Object... args) {
      this.arguments = new ArrayList<Object>(Arrays.asList(args));
    }
    
    /**
     * An implementation may throw anything, since execute catches Throwable around this call.
     * Returning null has the same outcome as throwing: the caller gets the type's fallback value.
     */
    abstract T run(ArrayList<Object> arguments);
    
    /**
     * Unchecked because T is erased; no runtime check happens here, so a wrong type would only
     * fail later where the value is used as T.
     */
    @SuppressWarnings("unchecked")
    protected T castResult(Object result) {
      return (T) result;
    }
  }
  
  // Runs the request and casts its result to the requested type; when it fails or
  // yields nothing, primitive types fall back to a default value
  @SuppressWarnings("unchecked")
  private <T> T execute(Class<T> type, Request2<T> request) {
    // Stays null on every path that fails or yields nothing, so the block after the try is the
    // single place where fallback values are chosen.
    Object result = null;
    // A null type or request skips the call entirely. With a null type none of the primitive
    // fallbacks below match, so the method returns null.
    if (type != null && request != null) {
      try {
        // Runs synchronously on the caller's thread. Anything Data throws, including errors, lands
        // in the catch below and leaves result null.
        T value = request.run(request.arguments);
        // A Void request is never cast; its run returns null anyway. Methods such as measureView
        // therefore receive null after the side effect, or after a swallowed failure.
        if (value != null && type != Void.class) {
          // Primitive class objects cannot be used with Class.cast, because Class.isInstance is
          // false for any object when the class is primitive. So int.class.cast(5) would throw,
          // and each primitive type is mapped to its wrapper class instead. A wrong wrapper, such
          // as a Long for int.class, throws ClassCastException and falls to the default.
          if (type == boolean.class) {
            result = Boolean.class.cast(value);
          } else if (type == int.class) {
            result = Integer.class.cast(value);
          } else if (type == byte.class) {
            result = Byte.class.cast(value);
          } else if (type == char.class) {
            result = Character.class.cast(value);
          } else if (type == short.class) {
            result = Short.class.cast(value);
          } else if (type == long.class) {
            result = Long.class.cast(value);
          } else if (type == float.class) {
            result = Float.class.cast(value);
          } else if (type == double.class) {
            result = Double.class.cast(value);
          } else {
            // For reference types Class.cast checks the runtime class. List.class accepts any List
            // implementation, Object.class accepts any value, and String[].class rejects an
            // Object[]. A mismatch throws ClassCastException, which is logged below and leaves
            // result null.
            result = type.cast(value);
          }
        }
      } catch (Throwable e) {
        // Catching Throwable covers Errors as well as exceptions, so even linkage or runtime
        // errors raised inside Data are only logged. The caller cannot tell a failure from a
        // genuinely empty answer.
        MobLog.getInstance().d(e);
      }
    }
    
    // Primitive types always get a non-null value here, so callers can unbox with intValue(),
    // booleanValue(), longValue() or doubleValue() without a NullPointerException. For example,
    // isRooted whose Data call throws returns false. Reference types keep null.
    if (result == null) {
      if (type == boolean.class) {
        result = Boolean.valueOf(false);
      } else if (type == int.class) {
        // An int query that fails or yields null returns -1, not 0. getScreenWidth whose Data call
        // throws therefore reports -1, and getBatteryLevel reports -1 rather than an empty
        // battery.
        result = Integer.valueOf(-1);
      } else if (type == byte.class) {
        result = Byte.valueOf((byte) 0);
      } else if (type == char.class) {
        result = Character.valueOf((char) 0);
      } else if (type == short.class) {
        result = Short.valueOf((short) 0);
      } else if (type == long.class) {
        // long, float and double fall back to zero. getTotalMemory and getFirstInstallTime give 0
        // on failure, and getDensity gives 0.0.
        result = Long.valueOf(0);
      } else if (type == float.class) {
        result = Float.valueOf(0);
      } else if (type == double.class) {
        result = Double.valueOf(0);
      }
    }
    // int.class has the static type Class<Integer>, so T is inferred as Integer and the boxed
    // fallback matches T. The same holds for boolean.class with Boolean, long.class with Long and
    // double.class with Double.
    return (T) result;
  }
  
  /**
   * Like every String query here, this has no default string: it returns null both when Data
   * returns null and when it throws.
   */
  @Override
  public String getImei() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getDeviceId(context);
      }
    });
  }

  /**
   * The value is whatever Data produces from the context. A failure is logged and becomes null, so
   * callers must null-check before using the string.
   */
  @Override
  public String getMacAddress() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getMD5MacAddress(context);
      }
    });
  }

  /**
   * String[].class checks the exact array type. A String[] passes, while an Object[] holding
   * strings would fail the cast and be returned as null.
   */
  @Override
  public String[] getSimSerials() {
    return execute(String[].class, new Request2<String[]>() {
      public String[] run(ArrayList<Object> arguments) {
        return Data.getSimSerialNumber(context);
      }
    });
  }

  /**
   * Null on failure. This is a separate Data call from getCarrierName, getNetworkOperatorName and
   * getSimOperatorName; no value is shared between them.
   */
  @Override
  public String getOperator() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getDeviceOperator(context);
      }
    });
  }

  /**
   * Unboxing with intValue() is safe because execute replaces a null or failed result with -1 for
   * int.class.
   */
  @Override
  public int getNetworkType() {
    return execute(int.class, new Request2<Integer>() {
      public Integer run(ArrayList<Object> arguments) {
        return Data.getNT(context);
      }
    }).intValue();
  }

  /**
   * Returns -1 when the Data call throws or returns null. A caller dividing or scaling by this
   * value sees -1, not a missing value.
   */
  @Override
  public int getScreenWidth() {
    return execute(int.class, new Request2<Integer>() {
      public Integer run(ArrayList<Object> arguments) {
        return Data.getScreenWidth(context);
      }
    }).intValue();
  }

  /**
   * Queried independently of getScreenWidth, so one can succeed while the other falls back to -1.
   */
  @Override
  public int getScreenHeight() {
    return execute(int.class, new Request2<Integer>() {
      public Integer run(ArrayList<Object> arguments) {
        return Data.getScreenHeight(context);
      }
    }).intValue();
  }

  @Override
  public int getDensityDpi() {
    return execute(int.class, new Request2<Integer>() {
      public Integer run(ArrayList<Object> arguments) {
        return Data.getDensityDpi(context);
      }
    }).intValue();
  }

  /**
   * Returns -1 on failure, which callers can compare against real version codes before acting on
   * them.
   */
  @Override
  public int getVersionCode() {
    return execute(int.class, new Request2<Integer>() {
      public Integer run(ArrayList<Object> arguments) {
        return Data.getAppVersionCode(context);
      }
    }).intValue();
  }

  @Override
  public int getTargetSdk() {
    return execute(int.class, new Request2<Integer>() {
      public Integer run(ArrayList<Object> arguments) {
        return Data.getTargetSdk(context);
      }
    }).intValue();
  }

  /**
   * Returns -1 if Data fails. Each call re-runs the Data query; nothing is cached by this
   * provider.
   */
  @Override
  public int getPid() {
    return execute(int.class, new Request2<Integer>() {
      public Integer run(ArrayList<Object> arguments) {
        return Data.getPid(context);
      }
    }).intValue();
  }

  @Override
  public int getUid() {
    return execute(int.class, new Request2<Integer>() {
      public Integer run(ArrayList<Object> arguments) {
        return Data.getUid(context);
      }
    }).intValue();
  }

  /**
   * ArrayList.class is a raw type, so only the outer list is checked; element maps are not
   * inspected. The raw list is assigned to the generic return type without a check, so a wrong
   * element type would fail only when an element is read.
   */
  @Override
  public ArrayList<HashMap<String, Object>> getRunningApps() {
    return execute(ArrayList.class, new Request2<ArrayList>() {
      public ArrayList run(ArrayList<Object> arguments) {
        return Data.getRunningApps(context);
      }
    });
  }

  /**
   * HashMap.class accepts any HashMap subclass, such as a LinkedHashMap, because Class.cast checks
   * instanceof. Returns null on failure.
   */
  @Override
  public HashMap<String, Object> getCurrentAppInfo() {
    return execute(HashMap.class, new Request2<HashMap>() {
      public HashMap run(ArrayList<Object> arguments) {
        return Data.getCurrentAppInfo(context);
      }
    });
  }

  @Override
  public ArrayList<HashMap<String, Object>> getInstalledApps() {
    return execute(ArrayList.class, new Request2<ArrayList>() {
      public ArrayList run(ArrayList<Object> arguments) {
        return Data.getInstalledApps(context);
      }
    });
  }

  /**
   * One of two Data calls here that receive no context. Returns false on failure, so an error
   * looks the same as a device reported as not rooted.
   */
  @Override
  public boolean isRooted() {
    return execute(boolean.class, new Request2<Boolean>() {
      public Boolean run(ArrayList<Object> arguments) {
        return Data.isRooted();
      }
    }).booleanValue();
  }

  /**
   * The value -1 signals failure or a null reading.
   */
  @Override
  public int getBatteryLevel() {
    return execute(int.class, new Request2<Integer>() {
      public Integer run(ArrayList<Object> arguments) {
        return Data.getBatteryLevel(context);
      }
    }).intValue();
  }

  @Override
  public String getCountry() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getCountry(context);
      }
    });
  }

  /**
   * Null on failure.
   */
  @Override
  public String getLanguage() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getLanguage(context);
      }
    });
  }

  @Override
  public String getTimeZone() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getTimeZone(context);
      }
    });
  }

  @Override
  public HashMap<String, Object> getNetworkInfo() {
    return execute(HashMap.class, new Request2<HashMap>() {
      public HashMap run(ArrayList<Object> arguments) {
        return Data.getNetworkInfo(context);
      }
    });
  }

  /**
   * Only the outer ArrayList type is checked. The inner lists of strings are trusted as is and
   * reach the caller through an unchecked assignment.
   */
  @Override
  public ArrayList<ArrayList<String>> getContacts() {
    return execute(ArrayList.class, new Request2<ArrayList>() {
      public ArrayList run(ArrayList<Object> arguments) {
        return Data.getContacts(context);
      }
    });
  }

  /**
   * false on failure, so a caller cannot distinguish a failed check from a disconnected state.
   */
  @Override
  public boolean isWifiConnected() {
    return execute(boolean.class, new Request2<Boolean>() {
      public Boolean run(ArrayList<Object> arguments) {
        return Data.isWifiConnected(context);
      }
    }).booleanValue();
  }

  @Override
  public boolean isMobileConnected() {
    return execute(boolean.class, new Request2<Boolean>() {
      public Boolean run(ArrayList<Object> arguments) {
        return Data.isMobileConnected(context);
      }
    }).booleanValue();
  }

  /**
   * -1 on failure.
   */
  @Override
  public int getBatteryStatus() {
    return execute(int.class, new Request2<Integer>() {
      public Integer run(ArrayList<Object> arguments) {
        return Data.getBatteryStatus(context);
      }
    }).intValue();
  }

  @Override
  public int getSignalLevel() {
    return execute(int.class, new Request2<Integer>() {
      public Integer run(ArrayList<Object> arguments) {
        return Data.getSignalLevel(context);
      }
    }).intValue();
  }

  @Override
  public String getCarrierName() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getCarrierName(context);
      }
    });
  }

  @Override
  public boolean isRoaming() {
    return execute(boolean.class, new Request2<Boolean>() {
      public Boolean run(ArrayList<Object> arguments) {
        return Data.isRoaming(context);
      }
    }).booleanValue();
  }

  /**
   * The nested map type is not checked beyond the outer HashMap; values are only typed when the
   * caller reads them.
   */
  @Override
  public HashMap<String, HashMap<String, Long>> getTrafficStats() {
    return execute(HashMap.class, new Request2<HashMap>() {
      public HashMap run(ArrayList<Object> arguments) {
        return Data.getTrafficStats(context);
      }
    });
  }

  @Override
  public HashMap<String, Long> getTrafficCounters() {
    return execute(HashMap.class, new Request2<HashMap>() {
      public HashMap run(ArrayList<Object> arguments) {
        return Data.getTrafficCounters(context);
      }
    });
  }

  /**
   * Falls back to -1 when the Data call throws or returns null.
   */
  @Override
  public int getRadioState() {
    return execute(int.class, new Request2<Integer>() {
      public Integer run(ArrayList<Object> arguments) {
        return Data.getRadioState(context);
      }
    }).intValue();
  }

  @Override
  public String getSubscriberId() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getSubscriberId(context);
      }
    });
  }

  @Override
  public String getSimCountry() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getSimCountry(context);
      }
    });
  }

  @Override
  public String getPhoneNumber() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getPhoneNumber(context);
      }
    });
  }

  @Override
  public boolean isAirplaneMode() {
    return execute(boolean.class, new Request2<Boolean>() {
      public Boolean run(ArrayList<Object> arguments) {
        return Data.isAirplaneMode(context);
      }
    }).booleanValue();
  }

  @Override
  public String getNetworkOperatorName() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getNetworkOperatorName(context);
      }
    });
  }

  @Override
  public String getSimOperatorName() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getSimOperatorName(context);
      }
    });
  }

  @Override
  public boolean isWifiEnabled() {
    return execute(boolean.class, new Request2<Boolean>() {
      public Boolean run(ArrayList<Object> arguments) {
        return Data.isWifiEnabled(context);
      }
    }).booleanValue();
  }

  /**
   * -1 on failure or null.
   */
  @Override
  public int getRingerMode() {
    return execute(int.class, new Request2<Integer>() {
      public Integer run(ArrayList<Object> arguments) {
        return Data.getRingerMode(context);
      }
    }).intValue();
  }

  @Override
  public boolean isLocationEnabled() {
    return execute(boolean.class, new Request2<Boolean>() {
      public Boolean run(ArrayList<Object> arguments) {
        return Data.isLocationEnabled(context);
      }
    }).booleanValue();
  }

  @Override
  public ArrayList<HashMap<String, String>> getWifiNetworks() {
    return execute(ArrayList.class, new Request2<ArrayList>() {
      public ArrayList run(ArrayList<Object> arguments) {
        return Data.getWifiNetworks(context);
      }
    });
  }

  @Override
  public String getTimeZoneId() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getTimeZoneId(context);
      }
    });
  }

  /**
   * Returns null when Data fails. Otherwise the map is returned without inspecting its keys.
   */
  @Override
  public HashMap<String, Object> getLocationInfo() {
    return execute(HashMap.class, new Request2<HashMap>() {
      public HashMap run(ArrayList<Object> arguments) {
        return Data.getLocationInfo(context);
      }
    });
  }

  @Override
  public HashMap<String, String> getHeapInfo() {
    return execute(HashMap.class, new Request2<HashMap>() {
      public HashMap run(ArrayList<Object> arguments) {
        return Data.getHeapInfo(context);
      }
    });
  }

  @Override
  public String getVendorInfo() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getVendorInfo(context);
      }
    });
  }

  @Override
  public String getReleaseName() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getReleaseName(context);
      }
    });
  }

  @Override
  public HashMap<String, Object> getMemoryInfo() {
    return execute(HashMap.class, new Request2<HashMap>() {
      public HashMap run(ArrayList<Object> arguments) {
        return Data.getMemoryInfo(context);
      }
    });
  }

  @Override
  public String getHeadsetState() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getHeadsetState(context);
      }
    });
  }

  @Override
  public String getStorageState() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getStorageState(context);
      }
    });
  }

  @Override
  public String getDisplayName() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getDisplayName(context);
      }
    });
  }

  @Override
  public HashMap<String, Object> getDisplayMetrics() {
    return execute(HashMap.class, new Request2<HashMap>() {
      public HashMap run(ArrayList<Object> arguments) {
        return Data.getDisplayMetrics(context);
      }
    });
  }

  @Override
  public String getHomePackage() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getHomePackage(context);
      }
    });
  }

  @Override
  public ArrayList<HashMap<String, String>> getRunningServices() {
    return execute(ArrayList.class, new Request2<ArrayList>() {
      public ArrayList run(ArrayList<Object> arguments) {
        return Data.getRunningServices(context);
      }
    });
  }

  @Override
  public ArrayList<HashMap<String, String>> getInstalledServices() {
    return execute(ArrayList.class, new Request2<ArrayList>() {
      public ArrayList run(ArrayList<Object> arguments) {
        return Data.getInstalledServices(context);
      }
    });
  }

  @Override
  public String getLastBootTime() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getLastBootTime(context);
      }
    });
  }

  @Override
  public String getUptime() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getUptime(context);
      }
    });
  }

  @Override
  public boolean isScreenOn() {
    return execute(boolean.class, new Request2<Boolean>() {
      public Boolean run(ArrayList<Object> arguments) {
        return Data.isScreenOn(context);
      }
    }).booleanValue();
  }

  @Override
  public String getKernelBuild() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getKernelBuild(context);
      }
    });
  }

  @Override
  public HashMap<String, Object> getSensorInfo() {
    return execute(HashMap.class, new Request2<HashMap>() {
      public HashMap run(ArrayList<Object> arguments) {
        return Data.getSensorInfo(context);
      }
    });
  }

  @Override
  public ArrayList<HashMap<String, Object>> getProcessList() {
    return execute(ArrayList.class, new Request2<ArrayList>() {
      public ArrayList run(ArrayList<Object> arguments) {
        return Data.getProcessList(context);
      }
    });
  }

  @Override
  public String getBluetoothName() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getBluetoothName(context);
      }
    });
  }

  @Override
  public String getWifiSsid() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getWifiSsid(context);
      }
    });
  }

  @Override
  public String getBssid() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getBssid(context);
      }
    });
  }

  @Override
  public String getIpAddress() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getIpAddress(context);
      }
    });
  }

  /**
   * Falls back to -1 like other int queries.
   */
  @Override
  public int getWifiRssi() {
    return execute(int.class, new Request2<Integer>() {
      public Integer run(ArrayList<Object> arguments) {
        return Data.getWifiRssi(context);
      }
    }).intValue();
  }

  @Override
  public String getKernelVersion() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getKernelVersion(context);
      }
    });
  }

  /**
   * false on failure, so a failed check reads as not an emulator.
   */
  @Override
  public boolean isEmulator() {
    return execute(boolean.class, new Request2<Boolean>() {
      public Boolean run(ArrayList<Object> arguments) {
        return Data.isEmulator(context);
      }
    }).booleanValue();
  }

  @Override
  public String getBuildModel() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getBuildModel(context);
      }
    });
  }

  @Override
  public boolean isCharging() {
    return execute(boolean.class, new Request2<Boolean>() {
      public Boolean run(ArrayList<Object> arguments) {
        return Data.isCharging(context);
      }
    }).booleanValue();
  }
  
  /**
   * Object.class accepts any non-null value, so null comes back only when Data returns null or
   * throws.
   */
  @Override
  public Object getRawValue() {
    return execute(Object.class, new Request2<Object>() {
      public Object run(ArrayList<Object> arguments) {
        return Data.getRawValue(context);
      }
    });
  }
  
  /**
   * Returns what Data derives from the stored context, not the field itself. It is null if that
   * call fails.
   */
  @Override
  public Context getContext() {
    return execute(Context.class, new Request2<Context>() {
      public Context run(ArrayList<Object> arguments) {
        return Data.getContextFromDeviceInfo(context);
      }
    });
  }

  @Override
  public String getDeviceName() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getDeviceName(context);
      }
    });
  }

  @Override
  public String getManufacturer() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getManufacturer(context);
      }
    });
  }

  /**
   * long.class maps to Long; failure or null gives 0, so longValue() is safe.
   */
  @Override
  public long getTotalMemory() {
    return execute(long.class, new Request2<Long>() {
      public Long run(ArrayList<Object> arguments) {
        return Data.getTotalMemory(context);
      }
    }).longValue();
  }

  @Override
  public String getCpuAbi() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getCpuAbi(context);
      }
    });
  }

  @Override
  public String getBrand() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getBrand(context);
      }
    });
  }

  @Override
  public String getProduct() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getProduct(context);
      }
    });
  }

  @Override
  public String getBuildId() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getBuildId(context);
      }
    });
  }

  @Override
  public String getBuildTags() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getBuildTags(context);
      }
    });
  }

  @Override
  public String getFingerprint() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getFingerprint(context);
      }
    });
  }

  @Override
  public String getHardware() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getHardware(context);
      }
    });
  }

  @Override
  public String getBoard() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getBoard(context);
      }
    });
  }

  @Override
  public String getSerialNumber() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getSerialNumber(context);
      }
    });
  }

  @Override
  public String getDisplayId() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getDisplayId(context);
      }
    });
  }

  @Override
  public String getHost() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getHost(context);
      }
    });
  }
  
  /**
   * false on failure or null.
   */
  @Override
  public boolean isDebugMode() {
    return execute(boolean.class, new Request2<Boolean>() {
      public Boolean run(ArrayList<Object> arguments) {
        return Data.isDebugMode(context);
      }
    }).booleanValue();
  }

  @Override
  public String getUser() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getUser(context);
      }
    });
  }

  @Override
  public String getCodename() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getCodename(context);
      }
    });
  }

  @Override
  public HashMap<String, Object> getBuildExtras() {
    return execute(HashMap.class, new Request2<HashMap>() {
      public HashMap run(ArrayList<Object> arguments) {
        return Data.getBuildExtras(context);
      }
    });
  }

  /**
   * Checked against ApplicationInfo. A null or mismatched result gives null.
   */
  @Override
  public ApplicationInfo getApplicationInfo() {
    return execute(ApplicationInfo.class, new Request2<ApplicationInfo>() {
      public ApplicationInfo run(ArrayList<Object> arguments) {
        return Data.getApplicationInfo(context);
      }
    });
  }

  @Override
  public ArrayList<HashMap<String, Object>> getPackageList() {
    return execute(ArrayList.class, new Request2<ArrayList>() {
      public ArrayList run(ArrayList<Object> arguments) {
        return Data.getPackageList(context);
      }
    });
  }

  @Override
  public String getPackageName() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getPackageName(context);
      }
    });
  }

  @Override
  public String getVersionName() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getVersionName(context);
      }
    });
  }

  @Override
  public String getInstallerPackage() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getInstallerPackage(context);
      }
    });
  }

  /**
   * Falls back to 0 on failure.
   */
  @Override
  public long getFirstInstallTime() {
    return execute(long.class, new Request2<Long>() {
      public Long run(ArrayList<Object> arguments) {
        return Data.getFirstInstallTime(context);
      }
    }).longValue();
  }

  /**
   * The only double query here; a failed or null density becomes 0.0, so a caller scaling by it
   * gets zero sizes.
   */
  @Override
  public double getDensity() {
    return execute(double.class, new Request2<Double>() {
      public Double run(ArrayList<Object> arguments) {
        return Data.getDensity(context);
      }
    }).doubleValue();
  }

  @Override
  public int getSdkInt() {
    return execute(int.class, new Request2<Integer>() {
      public Integer run(ArrayList<Object> arguments) {
        return Data.getSdkInt(context);
      }
    }).intValue();
  }

  @Override
  public boolean isDebuggable() {
    return execute(boolean.class, new Request2<Boolean>() {
      public Boolean run(ArrayList<Object> arguments) {
        return Data.isDebuggable(context);
      }
    }).booleanValue();
  }

  @Override
  public String getAppName() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getAppName(context);
      }
    });
  }

  @Override
  public String getAppLabel() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getAppLabel(context);
      }
    });
  }

  @Override
  public String getOsVersion() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getOsVersion(context);
      }
    });
  }

  /**
   * -1 on failure, the same as getMaxSdk and getTargetSdk.
   */
  @Override
  public int getMinSdk() {
    return execute(int.class, new Request2<Integer>() {
      public Integer run(ArrayList<Object> arguments) {
        return Data.getMinSdk(context);
      }
    }).intValue();
  }

  @Override
  public int getMaxSdk() {
    return execute(int.class, new Request2<Integer>() {
      public Integer run(ArrayList<Object> arguments) {
        return Data.getMaxSdk(context);
      }
    }).intValue();
  }

  @Override
  public String getDataDir() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getDataDir(context);
      }
    });
  }

  @Override
  public int getUserId() {
    return execute(int.class, new Request2<Integer>() {
      public Integer run(ArrayList<Object> arguments) {
        return Data.getUserId(context);
      }
    }).intValue();
  }

  @Override
  public String getAndroidId() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getAndroidId(context);
      }
    });
  }

  @Override
  public boolean isTablet() {
    return execute(boolean.class, new Request2<Boolean>() {
      public Boolean run(ArrayList<Object> arguments) {
        return Data.isTablet(context);
      }
    }).booleanValue();
  }

  @Override
  public boolean isUsbConnected() {
    return execute(boolean.class, new Request2<Boolean>() {
      public Boolean run(ArrayList<Object> arguments) {
        return Data.isUsbConnected(context);
      }
    }).booleanValue();
  }

  @Override
  public boolean isAvailable() {
    return execute(boolean.class, new Request2<Boolean>() {
      public Boolean run(ArrayList<Object> arguments) {
        return Data.isAvailable(context);
      }
    }).booleanValue();
  }

  @Override
  public String getMacVendor() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getMacVendor(context);
      }
    });
  }

  @Override
  public String getRadioVersion() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getRadioVersion(context);
      }
    });
  }

  @Override
  public String getBuildNumber() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getBuildNumber(context);
      }
    });
  }

  @Override
  public String getBootloader() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getBootloader(context);
      }
    });
  }

  /**
   * The first query that takes a parameter. The flag is boxed into the request's argument list,
   * while run passes the captured final isCache straight to Data.
   */
  @Override
  public String getDataPath(final boolean isCache) {
    return execute(String.class, new Request2<String>(isCache) {
      public String run(ArrayList<Object> arguments) {
        return Data.getDataPath(context, isCache);
      }
    });
  }

  @Override
  public String getKernelName() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getKernelName(context);
      }
    });
  }

  @Override
  public String getProcessorName() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getProcessorName(context);
      }
    });
  }

  @Override
  public String[] getAbis() {
    return execute(String[].class, new Request2<String[]>() {
      public String[] run(ArrayList<Object> arguments) {
        return Data.getAbis(context);
      }
    });
  }

  @Override
  public String getSdkName() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getSdkName(context);
      }
    });
  }

  /**
   * Same shape as getDataPath. The boolean travels both as a captured final and, boxed, in the
   * argument list.
   */
  @Override
  public String getFilesPath(final boolean isCache) {
    return execute(String.class, new Request2<String>(isCache) {
      public String run(ArrayList<Object> arguments) {
        return Data.getFilesPath(context, isCache);
      }
    });
  }

  @Override
  public String getCachePath(final boolean isCache) {
    return execute(String.class, new Request2<String>(isCache) {
      public String run(ArrayList<Object> arguments) {
        return Data.getCachePath(context, isCache);
      }
    });
  }

  @Override
  public String getHostIp() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getHostIp(context);
      }
    });
  }

  @Override
  public String getExternalPath(final boolean isCache) {
    return execute(String.class, new Request2<String>(isCache) {
      public String run(ArrayList<Object> arguments) {
        return Data.getExternalPath(context, isCache);
      }
    });
  }

  @Override
  public String getGateway() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getGateway(context);
      }
    });
  }

  @Override
  public String getDnsServer() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getDnsServer(context);
      }
    });
  }

  @Override
  public String getSubnet() {
    return execute(String.class, new Request2<String>() {
      public String run(ArrayList<Object> arguments) {
        return Data.getSubnet(context);
      }
    });
  }

  /**
   * A null key is passed as one String, so varargs wraps it and the list is [null] rather than
   * empty. Data receives the null key unchanged.
   */
  @Override
  public String getSetting(final String key) {
    return execute(String.class, new Request2<String>(key) {
      public String run(ArrayList<Object> arguments) {
        return Data.getSetting(context, key);
      }
    });
  }
  
  @Override
  public String getTempPath(final boolean isCache) {
    return execute(String.class, new Request2<String>(isCache) {
      public String run(ArrayList<Object> arguments) {
        return Data.getTempPath(context, isCache);
      }
    });
  }

  /**
   * Same pattern as getSetting. A failure or missing value is reported as null.
   */
  @Override
  public String getProperty(final String key) {
    return execute(String.class, new Request2<String>(key) {
      public String run(ArrayList<Object> arguments) {
        return Data.getProperty(context, key);
      }
    });
  }

  /**
   * Raw List.class accepts any List implementation. Element types are not checked before the
   * unchecked assignment to List<String>.
   */
  @Override
  public List<String> getSystemFeatures(final String filter) {
    return execute(List.class, new Request2<List>(filter) {
      public List run(ArrayList<Object> arguments) {
        return Data.getSystemFeatures(context, filter);
      }
    });
  }

  /**
   * false on failure, so an error reads as the feature being absent.
   */
  @Override
  public boolean hasFeature(final String feature) {
    return execute(boolean.class, new Request2<Boolean>(feature) {
      public Boolean run(ArrayList<Object> arguments) {
        return Data.hasFeature(context, feature);
      }
    }).booleanValue();
  }

  @Override
  public String getPrefsPath(final boolean isCache) {
    return execute(String.class, new Request2<String>(isCache) {
      public String run(ArrayList<Object> arguments) {
        return Data.getPrefsPath(context, isCache);
      }
    });
  }

  @Override
  public ArrayList<HashMap<String, String>> getMountedVolumes(final boolean isCache) {
    return execute(ArrayList.class, new Request2<ArrayList>(isCache) {
      public ArrayList run(ArrayList<Object> arguments) {
        return Data.getMountedVolumes(context, isCache);
      }
    });
  }

  @Override
  public String getMountState(final boolean isCache) {
    return execute(String.class, new Request2<String>(isCache) {
      public String run(ArrayList<Object> arguments) {
        return Data.getMountState(context, isCache);
      }
    });
  }

  /**
   * Null on failure.
   */
  @Override
  public String getPackageLabel(final String packagePath) {
    return execute(String.class, new Request2<String>(packagePath) {
      public String run(ArrayList<Object> arguments) {
        return Data.getPackageLabel(context, packagePath);
      }
    });
  }

  @Override
  public String getCertificate(final String packageName) {
    return execute(String.class, new Request2<String>(packageName) {
      public String run(ArrayList<Object> arguments) {
        return Data.getCertificate(context, packageName);
      }
    });
  }

  /**
   * Returns false when the Data call throws, so callers treat a failed check the same as a missing
   * permission.
   */
  @Override
  public boolean hasPermission(final String permission) {
    return execute(boolean.class, new Request2<Boolean>(permission) {
      public Boolean run(ArrayList<Object> arguments) {
        return Data.hasPermission(context, permission);
      }
    }).booleanValue();
  }

  /**
   * The int flags are boxed into the argument list, and the captured values go directly to Data. A
   * null result means either no match or a failure.
   */
  @Override
  public ResolveInfo resolveActivity(final Intent intent, final int flags) {
    return execute(ResolveInfo.class, new Request2<ResolveInfo>(intent, flags) {
      public ResolveInfo run(ArrayList<Object> arguments) {
        return Data.resolveActivity(context, intent, flags);
      }
    });
  }

  /**
   * Runs for its side effect only. Any exception is logged and swallowed, so the caller cannot
   * learn whether the view was measured.
   */
  @Override
  public void measureView(final View view) {
    execute(Void.class, new Request2<Void>(view) {
      public Void run(ArrayList<Object> arguments) {
        Data.measureView(context, view);
        return null;
      }
    });
  }

  /**
   * Typed as Object, so execute accepts whatever non-null value Data returns. The three parameters
   * are stored boxed in call order.
   */
  @Override
  public Object getBitmap(final int width, final int height, final boolean isCache) {
    return execute(Object.class, new Request2<Object>(width, height, isCache) {
      public Object run(ArrayList<Object> arguments) {
        return Data.getBitmap(context, width, height, isCache);
      }
    });
  }

  /**
   * The declared return type is Object, but execute still checks the value against PackageInfo. A
   * non-PackageInfo result becomes null.
   */
  @Override
  public Object getPackageInfo(final boolean isCache, final int stubWidth, final String stubHeight, final int filterFlags) {
    return execute(PackageInfo.class, new Request2<PackageInfo>(isCache, stubWidth, stubHeight, filterFlags) {
      public PackageInfo run(ArrayList<Object> arguments) {
        return Data.getPackageInfo(context, isCache, stubWidth, stubHeight, filterFlags);
      }
    });
  }

  @Override
  public boolean isSupported() {
    return execute(boolean.class, new Request2<Boolean>() {
      public Boolean run(ArrayList<Object> arguments) {
        return Data.isSupported(context);
      }
    }).booleanValue();
  }

  /**
   * false on failure, so an error reads as not installed.
   */
  @Override
  public boolean isPackageInstalled(final String packageName) {
    return execute(boolean.class, new Request2<Boolean>(packageName) {
      public Boolean run(ArrayList<Object> arguments) {
        return Data.isPackageInstalled(context, packageName);
      }
    }).booleanValue();
  }

  @Override
  public String getAbiName(final boolean customModel) {
    return execute(String.class, new Request2<String>(customModel) {
      public String run(ArrayList<Object> arguments) {
        return Data.getAbiName(context, customModel);
      }
    });
  }

  /**
   * Passes only the callback, with no context. Any failure while setting it is logged and hidden
   * from the caller.
   */
  @Override
  public void setCallback(final Handler.Callback cb) {
    execute(Void.class, new Request2<Void>(cb) {
      public Void run(ArrayList<Object> arguments) {
        Data.setCallback(cb);
        return null;
      }
    });
  }

  /**
   * Both flags are forwarded unchanged. Only the outer ArrayList type is checked before the
   * unchecked assignment to the generic return type.
   */
  @Override
  public ArrayList<HashMap<String, String>> getNetworkList(final boolean disabledOnly, final boolean savedOnly) {
    return execute(ArrayList.class, new Request2<ArrayList>(disabledOnly, savedOnly) {
      public ArrayList run(ArrayList<Object> arguments) {
        return Data.getNetworkList(context, disabledOnly, savedOnly);
      }
    });
  }

  /**
   * Returns null when no Location is produced or when Data throws. The int and boolean parameters
   * are boxed into the argument list in call order.
   */
  @Override
  public Location getLastLocation(final int timeout, final int accuracyThreshold, final boolean useVersionCheck) {
    return execute(Location.class, new Request2<Location>(timeout, accuracyThreshold, useVersionCheck) {
      public Location run(ArrayList<Object> arguments) {
        return Data.getLastLocation(context, timeout, accuracyThreshold, useVersionCheck);
      }
    });
  }

  /**
   * Raw List.class is checked, so any List passes. ResolveInfo element types are not verified
   * here.
   */
  @Override
  public List<ResolveInfo> queryIntentServices(final Intent intent, final int flags) {
    return execute(List.class, new Request2<List>(intent, flags) {
      public List run(ArrayList<Object> arguments) {
        return Data.queryIntentServices(context, intent, flags);
      }
    });
  }

  /**
   * Unlike getPackageInfo, this is declared to return PackageInfo, matching the class that execute
   * checks against.
   */
  @Override
  public PackageInfo getPackageInfoFor(final boolean isCache, final int minVersion, final String maxSize, final int algorithm) {
    return execute(PackageInfo.class, new Request2<PackageInfo>(isCache, minVersion, maxSize, algorithm) {
      public PackageInfo run(ArrayList<Object> arguments) {
        return Data.getPackageInfoFor(context, isCache, minVersion, maxSize, algorithm);
      }
    });
  }

  /**
   * Side effect only. Errors are swallowed and the method returns normally either way.
   */
  @Override
  public void attachView(final View view) {
    execute(Void.class, new Request2<Void>(view) {
      public Void run(ArrayList<Object> arguments) {
        Data.attachView(context, view);
        return null;
      }
    });
  }

  /**
   * Both strings are captured and passed unchanged. A null key or asset name reaches Data as is.
   */
  @Override
  public String getMetaData(final String key, final String assetName) {
    return execute(String.class, new Request2<String>(key, assetName) {
      public String run(ArrayList<Object> arguments) {
        return Data.getMetaData(context, key, assetName);
      }
    });
  }

  /**
   * Failures are swallowed, so a receiver that failed to register looks the same to the caller as
   * one that succeeded.
   */
  @Override
  public void registerReceiver(final BroadcastReceiver receiver) {
    execute(Void.class, new Request2<Void>(receiver) {
      public Void run(ArrayList<Object> arguments) {
        Data.registerReceiver(context, receiver);
        return null;
      }
    });
  }

  /**
   * The receiver and filter are stored in the argument list in that order. Any failure is logged
   * and hidden.
   */
  @Override
  public void registerReceiverWithFilter(final BroadcastReceiver receiver, final IntentFilter filter) {
    execute(Void.class, new Request2<Void>(receiver, filter) {
      public Void run(ArrayList<Object> arguments) {
        Data.registerReceiverWithFilter(context, receiver, filter);
        return null;
      }
    });
  }

  /**
   * execute calls run directly, so any waiting that Data does on the queue holds the calling
   * thread until it returns. An exception ends the wait silently.
   */
  @Override
  public void awaitResult(final BlockingQueue<Boolean> tag) {
    execute(Void.class, new Request2<Void>(tag) {
      public Void run(ArrayList<Object> arguments) {
        Data.awaitResult(context, tag);
        return null;
      }
    });
  }

  /**
   * The package name and flags go to Data as given. A null result means either no such package or
   * a failure.
   */
  @Override
  public ApplicationInfo getApplicationInfoFor(final String packageName, final int flags) {
    return execute(ApplicationInfo.class, new Request2<ApplicationInfo>(packageName, flags) {
      public ApplicationInfo run(ArrayList<Object> arguments) {
        return Data.getApplicationInfoFor(context, packageName, flags);
      }
    });
  }

  /**
   * The last query. Its three parameters are boxed into the argument list, and a failure or
   * mismatched type yields null.
   */
  @Override
  public ApplicationInfo getApplicationInfoFlags(final boolean isCache, final String permissions, final int flags) {
    return execute(ApplicationInfo.class, new Request2<ApplicationInfo>(isCache, permissions, flags) {
      public ApplicationInfo run(ArrayList<Object> arguments) {
        return Data.getApplicationInfoFlags(context, isCache, permissions, flags);
      }
    });
  }
}
