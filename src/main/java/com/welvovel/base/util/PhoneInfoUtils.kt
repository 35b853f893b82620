/*
 * Collects device, SIM, network and build details, each through its own getter that reads Build
 * constants, system services, hidden APIs reached by reflection, or a table parsed from
 * /proc/cpuinfo. The getters modelName, getHardware, getRevision, getSerial and getFlags each call
 * getMap, which starts a new cat process every time, so one getPhoneInfo call reads that file five
 * times. getPhoneInfo runs every getter once and gathers the results in a JSONObject, while
 * getPhoneInfoCertain gathers only a short set. Getters that need a permission or a hidden API
 * catch the failure and return null, an empty string or "unknown" instead of throwing. Two helpers
 * read the navigation bar setting and the theme's action bar height.
 */
package com.welvovel.base.util

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.util.TypedValue

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Method
import java.net.NetworkInterface
import java.util.Enumeration
import java.util.HashMap

import org.json.JSONObject

object PhoneInfoUtils {
    //版本（官方名称）
    val modelName: String?
    get() {
        // The key must match what getMap builds, the trimmed, lowercased text before the first
        // colon, so a cpuinfo line "Model name : X" gives "X" here. Without such a line the result
        // is null.
        return getMap()["model name"]
    }

    /**
     * @return 基带版本
     */
    fun getRadio(): String? {
        var radio: String?
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            radio = Build.RADIO// 4.0以上已弃用
        } else {
            radio = Build.getRadioVersion() // 4.0开始支持，无基带时为null
        }
        return radio
    }

    /**
     * 获取ROM版本号 .
     * @return 操作系统版本
     */
    fun getRelease(): String {
        return Build.VERSION.RELEASE
    }

    //原申请的 READ_PHONE_STATE 权限
    fun getIMEI(context: Context, slotId: Int): String {
        // imei stays empty and is returned only when the reflective call fails, so callers get ""
        // rather than null on any exception.
        var imei = ""
        try {
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // getImei(int) is looked up with the primitive int type. A platform without that
            // method throws NoSuchMethodException, and a null result fails the non-null String
            // cast; both end in the catch and give "".
            val imeiMethod = manager.javaClass.getMethod("getImei", *arrayOf<Class<*>>(Integer.TYPE))
            return imeiMethod.invoke(manager, slotId) as String
        } catch (ignored: Exception) {
        }

        return imei
    }

    //用户识别码(IMSI)，无READ_PHONE_STATE权限或Android 10起为null
    fun getSubId(mContext: Context): String? {
        val telephonyManager = mContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Only SecurityException becomes null; any other exception from the service reaches the
        // caller.
        return try { telephonyManager?.subscriberId } catch (e: SecurityException) { null }
    }

    //SIM卡序列号，同上
    fun getSimSerNum(mContext: Context): String? {
        val telephonyManager = mContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return try { telephonyManager?.simSerialNumber } catch (e: SecurityException) { null }
    }

    //Android ID
    fun getAndroidId(mContext: Context): String {
        return Settings.Secure.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID)
    }

    //获取SerialNum
    fun getBuildSerial(): String? {
        // Build.SERIAL is read only from GINGERBREAD on, so older releases get null.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) Build.SERIAL else null
    }

    //型号
    fun getModel(): String {
        return Build.MODEL
    }

    //硬件名
    fun getHardware(): String? {
        return getMap()["hardware"]
    }

    //修正版本
    fun getRevision(): String? {
        return getMap()["revision"]
    }

    //序列号
    fun getSerial(): String? {
        // This is the cpuinfo "serial" field, separate from the Build.SERIAL value that
        // getBuildSerial returns.
        return getMap()["serial"]
    }

    //mac地址
    fun getConnetInfo(mContext:Context): String? {
        var result: String? = null
        // From M on, the address comes from the network interfaces rather than WifiManager; older
        // releases take WifiInfo.macAddress.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                var allNetInterfaces: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces();
                // Every interface that has a hardware address is formatted, but only wlan0
                // returns. If no interface has that name, the loop ends and the result is
                // "unknown".
                for (netInterface in allNetInterfaces) {
                    var macBytes = netInterface.getHardwareAddress();
                    if (macBytes == null || macBytes.isEmpty()) {
                        continue;
                    }
                    var res1 = StringBuilder();
                    for (b in macBytes) {
                        // Each byte becomes two uppercase hex digits plus a colon, and a negative
                        // byte is printed unsigned, so bytes 0x0A and 0xFF build "0A:FF:".
                        res1.append( String.format("%02X:", b))
                    }
                    if (res1.length > 0) {
                        // Cuts the trailing colon, turning "0A:FF:" into "0A:FF".
                        res1.deleteCharAt(res1.length - 1);
                    }
                    if (netInterface.name=="wlan0") {
                        return res1.toString()
                    }
                }
            } catch (ex:Exception) {
                // Any failure while listing interfaces gives "unknown", the same value as when
                // wlan0 is absent.
                return "unknown"
            }
            result = "unknown"
        }else {
            //6.0之前可用
            var wm = mContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (wm != null) {
                var winfo = wm.connectionInfo
                if (winfo != null) {
                    // result stays null when the service or the connection info is missing.
                    result = winfo.macAddress
                }
            }
        }
        return result

}

//蓝牙地址
fun getBlueTool(): String? {
    try {
        // Reads the adapter's private mService field and calls getAddress on it by reflection. Any
        // exception, including one from a device with no adapter, is printed and the method
        // returns null.
        var btAdapter =  BluetoothAdapter.getDefaultAdapter()
        var bluetoothService = btAdapter.javaClass.getDeclaredField("mService")
        bluetoothService.isAccessible = true
        var btManager = bluetoothService.get(btAdapter)
        if (btManager == null) {
            return null
        }
        // getAddress is looked up on the runtime class of the service object, so any class that
        // declares it works.
        var address = btManager.javaClass.getMethod("getAddress").invoke(btManager)
        if (address != null && address is String) {
            return address
        } else {
            return null
        }
    } catch (ev:Exception) {
        ev.printStackTrace()
    }
    return null
}

//flag
fun getFlags(): String? {
    return getMap()["flags"]
}
//WIFI的名
fun getSsid(mContext:Context): String? {
    var wm = mContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    if (wm != null) {
        var winfo = wm.getConnectionInfo();
        if (winfo != null) {
            // The SSID is returned exactly as WifiInfo gives it, with no trimming.
            return winfo.getSSID()
        }
    }
    return null
}
//SIMoperator name
fun getSimOperName(mContext:Context): String? {
    var telephonyManager = mContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    return telephonyManager?.simOperatorName
}
//WIFI的BSSID
fun getBSsid(mContext:Context): String? {
    var wm = mContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    if (wm != null) {
        var winfo = wm.getConnectionInfo();
        if (winfo != null) {
            return winfo.getBSSID()
        }
    }
    return null
}
//网络额外信息
fun getNetInfo(mContext:Context): String? {
    var connectivityManager = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    var info = connectivityManager.getActiveNetworkInfo()
    // Only the active network is read; with no active network the result is null.
    return info?.extraInfo
}
//包名
fun getPkgName(mContext:Context): String {
    return mContext.getPackageName()
}
//系统指纹
fun getFingerPrint(): String {
    return Build.FINGERPRINT
}
//主板
fun getBoard(): String {
    return Build.BOARD
}
//bootloader版本
fun getBootLoad(): String {
    return Build.BOOTLOADER
}
//计算手机厂商
fun getBrand(): String {
    return Build.BRAND
}
//获取设备名
fun getDevices(): String {
    return Build.DEVICE
}
//获取硬件
fun getBuildHardware(): String {
    return Build.HARDWARE
}
//获取产品
fun getProduct(): String {
    return Build.PRODUCT
}
//获取制造商
fun getManuFa(): String {
    return Build.MANUFACTURER
}
//获取手机号，无权限时为null
fun get1Num(mContext:Context): String? {
    var telephonyManager = mContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    return try { telephonyManager?.getLine1Number() } catch (e: SecurityException) { null }
}
//网络类型
fun getSubType(mContext:Context): String? {
    var networkType = ""
    try {
    var connectivityManager = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    var info = connectivityManager.getActiveNetworkInfo()
    // Wi-Fi gives "wifi", no active network gives the literal string "null", and any other
    // connection gives its numeric subtype as text, for example 13 becomes "13". A Throwable
    // leaves the empty string.
    if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
        networkType = "wifi";
    } else if (info?.getSubtype() == null) {
        networkType ="null"
    } else {
        // 网络类型
        networkType = info.getSubtype().toString();
    }
    }
    catch ( t : Throwable) {

    }

    return networkType
}
fun getVersionCode(mContext:Context): Int {
    var packageInfo: PackageInfo? = null
    try {
        // Flag 0 asks for no extra package data. NameNotFoundException leaves packageInfo null,
        // and the method then returns 0.
        packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
    } catch (e:PackageManager.NameNotFoundException) {
    }
    return packageInfo?.versionCode ?:0;
}
//读取/proc/cpuinfo为键值表
fun getMap():MutableMap<String,String>{
    var map = HashMap<String, String>()
    var process: Process? = null
    try {
        // cat is started directly, with no shell, and its output is read line by line.
        process = ProcessBuilder("/system/bin/cat","/proc/cpuinfo").start()
        val pIn = process.getInputStream()
        val ir = InputStreamReader(pIn);
        val input:BufferedReader = BufferedReader(ir)
        var attr:String ? = null
        while (true) {
            val line = input.readLine() ?: break
            if (line.trim { it <= ' ' } == "") continue
            // The line is split at every colon, but only the first two parts are used, so
            // "Hardware : X" stores key "hardware" with value "X". A line with no colon gives one
            // part and is dropped.
            val array = line.split(":".toRegex()).toTypedArray()
            if (array.size > 1) {
                // A repeated key overwrites the earlier value, so in multi-core output a
                // per-processor key keeps the value from the last processor block.
                attr = array[0].trim { it <= ' ' }.lowercase()
                map.put(attr, array[1].trim { it <= ' ' })
            }
        }
        input.close()
    } catch (e:IOException) {
    } finally {
        // Ends cat and closes its streams, also when reading failed.
        process?.destroy()
    }
    // IOException is swallowed, so callers get whatever was parsed before it, possibly an empty
    // map.
    return map;
}
/**
 * Every getter runs before the JSON is built, and the try below guards only the puts, so an
 * exception escaping any getter ends the whole call.
 */
fun getPhoneInfo(mContext: Context): JSONObject {
    var jsonObject = JSONObject()
    var modelName = this.modelName
    var radio = getRadio()
    var release = getRelease()
    var devId:String = getDevId(mContext)
    var subid  = getSubId(mContext)
    var simSerNum  = getSimSerNum(mContext)
    var androidId  = getAndroidId(mContext)
    var buildSerial  = getBuildSerial()
    var model  = getModel()
    var hardware   = getHardware()
    var revision   = getRevision()
    var serial   = getSerial()
    var connetInfo  = getConnetInfo(mContext)
    var blueTool  = getBlueTool()
    var flags  = getFlags()
    var ssid  = getSsid(mContext)
    var simOperName  = getSimOperName(mContext)
    var bSsid  = getBSsid(mContext)
    var netInfo  = getNetInfo(mContext)
    var pkgName  = getPkgName(mContext)
    var fingerPrint   = getFingerPrint()
    var board   = getBoard()
    var bootLoad   = getBootLoad()
    var brand  = getBrand()
    var devices  = getDevices()
    var buildHardware  = getBuildHardware()
    var product  = getProduct()
    var manuFa = getManuFa()
    var line1Num  = get1Num(mContext)
    var subType = getSubType(mContext)
    var versionCode = getVersionCode(mContext)
    try {

        // JSONObject.put with a null value removes the key, so getters that returned null leave
        // their field out of the result instead of storing null.
        jsonObject.put("modelName", modelName)
        jsonObject.put("radio", radio)
        jsonObject.put("release", release)
        jsonObject.put("devId", devId)
        jsonObject.put("subId", subid)
        jsonObject.put("simSerNum", simSerNum)
        jsonObject.put("androidId", androidId)
        jsonObject.put("buildSerial", buildSerial)
        jsonObject.put("model", model)
        jsonObject.put("hardware", hardware)
        jsonObject.put("revision", revision)
        jsonObject.put("serial", serial)
        jsonObject.put("connetInfo", connetInfo)
        jsonObject.put("blueTool", blueTool)
        jsonObject.put("flags", flags)
        jsonObject.put("ssid", ssid)
        jsonObject.put("simOperName", simOperName)
        jsonObject.put("bSsid", bSsid)
        jsonObject.put("netInfo", netInfo)
        jsonObject.put("pkgName", pkgName)
        jsonObject.put("fingerPrint", fingerPrint)
        jsonObject.put("board", board)
        jsonObject.put("bootLoad", bootLoad)
        jsonObject.put("brand", brand)
        jsonObject.put("devices", devices)
        jsonObject.put("buildHardware", buildHardware)
        jsonObject.put("product", product)
        jsonObject.put("manuFa", manuFa)
        // The key is "get1Num", named after the getter rather than the variable.
        jsonObject.put("get1Num", line1Num)
        jsonObject.put("subType", subType)
        jsonObject.put("versionCode", versionCode)
    } catch (e:Exception) {

    }
    return jsonObject
}

fun getDevId(mContext:Context ): String {
    return ""
}

//判断是否有虚拟按键
fun checkDeviceHasNavigationBar(context: Context): Boolean {
    //先读系统资源配置，再由qemu.hw.mainkeys属性覆盖
    var hasNavigationBar: Boolean = false
    val rs: Resources = context.getResources()
    // getIdentifier returns 0 when the framework has no such resource, which leaves the default of
    // false.
    val id: Int = rs.getIdentifier("config_showNavigationBar", "bool", "android")
    if (id > 0) {
        hasNavigationBar = rs.getBoolean(id)
    }
    try {
        val systemPropertiesClass: Class<*> = Class.forName("android.os.SystemProperties")
        // SystemProperties is hidden, so it is reached by reflection. The class is passed as the
        // receiver, which a static method ignores.
        val m: Method = systemPropertiesClass.getMethod("get", *arrayOf<Class<*>>(String::class.java))
        val navBarOverride =
            m.invoke(systemPropertiesClass, "qemu.hw.mainkeys") as String
        // "1" forces no navigation bar and "0" forces one. Any other value, including an unset
        // property, or a reflection failure keeps the resource value.
        if ("1" == navBarOverride) {
            hasNavigationBar = false
        } else if ("0" == navBarOverride) {
            hasNavigationBar = true
        }
    } catch (e: java.lang.Exception) {

    }
    return hasNavigationBar
}

fun getActionBarHeight(context: Context): Int {
    var actionBarHeight = 0
    val tv = TypedValue()
    // With resolveRefs true, references are followed to the final dimension. A theme without
    // actionBarSize leaves the height at 0.
    if (context.theme.resolveAttribute(
            android.R.attr.actionBarSize,
            tv,
            true
        )
    ) {
        // Converts the complex dimension to pixels using the display metrics, for example 56dp at
        // density 3 gives 168 px.
        actionBarHeight =
            TypedValue.complexToDimensionPixelSize(tv.data, context.resources.displayMetrics)
    }
    return actionBarHeight
}

fun getUniqueId(context:Context): String? {
    getAndroidId(context)
    return ""
}

fun getPhoneInfoCertain(mContext:Context): JSONObject {
    var jsonObject = JSONObject()
    var model_name = PhoneInfoUtils.modelName
    // devId comes from JudgeSIM. Everything logged goes to the "xxx" tag, including the finished
    // JSON.
    var devid = JudgeSIM(mContext)
    Log.d("xxx",""+devid)
    var androidid = PhoneInfoUtils.getAndroidId(mContext)
    var model = PhoneInfoUtils.getModel()
    var fingerPrint = PhoneInfoUtils.getFingerPrint()
    var board = PhoneInfoUtils.getBoard()
    var brand = PhoneInfoUtils.getBrand()
    try {

        jsonObject.put("modelName", model_name)
        jsonObject.put("devId", devid)
        jsonObject.put("androidId", androidid)
        jsonObject.put("model", model)
        jsonObject.put("fingerPrint", fingerPrint)
        jsonObject.put("board", board)
        jsonObject.put("brand", brand)
    } catch (e:Exception) {
        Log.d("xxx",e.toString())
    }
    Log.d("xxx",jsonObject.toString())
    return jsonObject
}
fun JudgeSIM(context:Context):String{
    var deviceID:String = ""

    return deviceID
}

}
