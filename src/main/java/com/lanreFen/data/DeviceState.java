/*
 * Holds one device's readings and settings as public fields, each with a plain getter and setter,
 * so callers may read and write either way; nothing here synchronizes access. A few methods turn
 * raw numeric codes and values into display text. Most return fixed English labels, while
 * getStrNowSystemState(Context) and getStrLoadMode1 look up Android string resources, the latter
 * through the stored context field. The class also keeps twelve-slot and thirty-one-slot arrays of
 * long values, their maxima and label lists for display, which initEleData zeroes before a fresh
 * load.
 */
package com.lanreFen.data;

import android.content.Context;

import com.aliyun.iot.demo.R;

/**
 * The no-argument constructor leaves context null and mac empty, so getStrLoadMode1 must not be
 * called on such an instance until setContext supplies a Context.
 */
public class DeviceState {
    public String serialID;            // 序列号
    /**
     * Initialized to an empty string, unlike the other String fields, which start null.
     */
    public String mac = "";            // mac地址
    /**
     * Only getStrLoadMode1 uses this field to resolve string resources; getStrNowSystemState takes
     * its own Context argument and ignores this one.
     */
    public Context context;
    /**
     * Only its last three characters are inspected, by getStrNowSystemState(Context); the
     * no-argument getter returns it raw.
     */
    public String strNowSystemState;         // 系统状态

    // 公共参数
    public String firmWare;            // 固件版本
    public String model;
    public boolean isSheShiDu = false;
    /**
     * Stored as given; getFault drops its first six characters before returning it.
     */
    public String fault;               // 故障信息
    public int cycleCnt;               // 电池循环次数
    public int EqualizeChgTime;        // 均衡充电时间
    public float EqualizeChgVolt;      // 均衡充电电压
    public int innerTemp;              // 内温
    public int batTemp;                // 电池温度
    public float batOvp;               // 电池过充保护
    public int capacityAH;             // 电池容量
    public int batType;                // 电池类型
    public float batOvB;               // 电池过充恢复值
    /**
     * The hour and minute values are separate ints whose setters do no range checks, and nothing
     * in this class combines them into a time.
     */
    public int aftOffHour;
    public int aftOffMin;
    public int aftOnHour;
    public int aftOnMin;
    public int monOffHour;
    public int monOffMin;
    public int monOnHour;
    public int monOnMin;
    public float floatVolt;            // 浮充电压
    public float bulkVolt;             // 快充电压
    public float ionChargeV;
    public int switchEnable;
    public int BatSerialNUM;
    public float loadV;                // 负载电压
    public int mode;                   // 充电模式
    public int loadP;
    public float loadOnPV;
    public float loadOffPV;
    public int loadSts;                // 灯的状态

    /**
     * getStrDwCO2 prints it in grams up to 1000 and in kilograms above that; getDwCO2 widens it to
     * double.
     */
    public int dwCO2;
    /**
     * Divisor in getPVShuRuA and compared against batV in getDCBanState.
     */
    public float pvV;                  // 太阳能板电压
    /**
     * getLoadUseSel and setLoadUseSel read and write only this lowercase field; LoadUseSel on the
     * next line is a separate field with no accessor here.
     */
    public int loadUseSel;
    public int LoadUseSel;
    public float ionRateV;
    public int batSysType;
    public float loadOvp;
    public float loadC;
    public int monthEng;

    /**
     * Defaults to 5200; unlike loadMode1, this class has no text mapping for it.
     */
    public int loadMode2 = 5200;          // 控制模式2
    public int lastFaultInfo;            // 上次异常信息
    public int turnOnDelay;
    public int turnOffDelay;
    public float ionUnderVBack;

    public int loadTotalEng;            // 灯总共发电
    /**
     * This field is capitalized but is reached through getMaxChgCurr and setMaxChgCurr;
     * MaxDisChgCurr, EqualizeChgTime, EqualizeChgVolt and BatSerialNUM follow the same pattern.
     */
    public float MaxChgCurr;
    public int backlightTime;          // 背光
    public float batV;                 // 电池电压
    public float ionOverV;
    public int totalEng;
    public int todayEng;                //今天自己发电
    public int loadMonthEng;            //当月灯烧电
    public int time2Enable;
    public float outV;
    public int todayWorkTime;          //当日工作时间

    public float ionUnderV;
    public int monthWorkTime;          //当月工作时间
    public float loadUvp;
    public int loadTodayEng;      //今天灯烧电
    public float ionOverVBack;
    public float chgCurr;



    public int addr;
    public float batUvp;
    public float MaxDisChgCurr;
    /**
     * Integer base of getFaDianLv, getPVShuRuA and getStrFaDianLv, each of which multiplies it by
     * 101 and divides by 100.
     */
    public int chgP;
    public float batUvB;

    /**
     * Leaves context null; call setContext before getStrLoadMode1.
     */
    public DeviceState()
    {
    }

    public float getIonUnderV() {
        return ionUnderV;
    }

    /**
     * Reads batCap, a separate field from capacityAH even though both carry the same capacity
     * comment, so setting one does not change the other.
     */
    public int getBatCap() {
        return batCap;
    }

    public void setBatCap(int batCap) {
        this.batCap = batCap;
    }

    public void setIonUnderV(float ionUnderV) {
        this.ionUnderV = ionUnderV;
    }

    public int batCap;                 // 电池容量

    public float getIonUnderVBack() {
        return ionUnderVBack;
    }

    public void setIonUnderVBack(float ionUnderVBack) {
        this.ionUnderVBack = ionUnderVBack;
    }

    public float getLoadUvp() {
        return loadUvp;
    }

    public void setLoadUvp(float loadUvp) {
        this.loadUvp = loadUvp;
    }

    public int getLoadMonthEng() {
        return loadMonthEng;
    }

    public void setLoadMonthEng(int loadMonthEng) {
        this.loadMonthEng = loadMonthEng;
    }

    public int getLoadTodayEng() {
        return loadTodayEng;
    }

    public void setLoadTodayEng(int loadTodayEng) {
        this.loadTodayEng = loadTodayEng;
    }

    public float getIonOverVBack() {
        return ionOverVBack;
    }

    public void setIonOverVBack(float ionOverVBack) {
        this.ionOverVBack = ionOverVBack;
    }

    public int getMonthWorkTime() {
        return monthWorkTime;
    }

    public void setMonthWorkTime(int monthWorkTime) {
        this.monthWorkTime = monthWorkTime;
    }

    public float getChgCurr() {
        return chgCurr;
    }

    public void setChgCurr(float chgCurr) {
        this.chgCurr = chgCurr;
    }

    public int getTodayWorkTime() {
        return todayWorkTime;
    }

    public void setTodayWorkTime(int todayWorkTime) {
        this.todayWorkTime = todayWorkTime;
    }

    public float getIonRateV() {
        return ionRateV;
    }

    public void setIonRateV(float ionRateV) {
        this.ionRateV = ionRateV;
    }

    public int getBatSerialNUM() {
        return BatSerialNUM;
    }

    public void setBatSerialNUM(int batSerialNUM) {
        BatSerialNUM = batSerialNUM;
    }

    public int getBatSysType() {
        return batSysType;
    }

    public void setBatSysType(int batSysType) {
        this.batSysType = batSysType;
    }

    public void setBacklightTime(int backlightTime) {
        this.backlightTime = backlightTime;
    }

    public int getBacklightTime() {
        return backlightTime;
    }

    public float getOutV() {
        return outV;
    }

    public void setOutV(float outV) {
        this.outV = outV;
    }

    public int getTime2Enable() {
        return time2Enable;
    }

    public void setTime2Enable(int time2Enable) {
        this.time2Enable = time2Enable;
    }

    public int getLoadTotalEng() {
        return loadTotalEng;
    }

    public void setLoadTotalEng(int loadTotalEng) {
        this.loadTotalEng = loadTotalEng;
    }

    public int getLoadP() {
        return loadP;
    }

    public void setLoadP(int loadP) {
        this.loadP = loadP;
    }

    public int getMonOnHour() {
        return monOnHour;
    }

    public void setMonOnHour(int monOnHour) {
        this.monOnHour = monOnHour;
    }

    public int getMonOnMin() {
        return monOnMin;
    }

    public void setMonOnMin(int monOnMin) {
        this.monOnMin = monOnMin;
    }

    public int getSwitchEnable() {
        return switchEnable;
    }

    public void setSwitchEnable(int switchEnable) {
        this.switchEnable = switchEnable;
    }


    public float getLoadOnPV() {
        return loadOnPV;
    }

    public void setLoadOnPV(float loadOnPV) {
        this.loadOnPV = loadOnPV;
    }

    public float getLoadOffPV() {
        return loadOffPV;
    }

    public void setLoadOffPV(float loadOffPV) {
        this.loadOffPV = loadOffPV;
    }

    public int getTotalEng() {
        return totalEng;
    }

    public void setTotalEng(int totalEng) {
        this.totalEng = totalEng;
    }

    public int getTodayEng() {
        return todayEng;
    }

    public void setTodayEng(int todayEng) {
        this.todayEng = todayEng;
    }

    public int getTurnOnDelay() {
        return turnOnDelay;
    }

    public void setTurnOnDelay(int turnOnDelay) {
        this.turnOnDelay = turnOnDelay;
    }

    public int getTurnOffDelay() {
        return turnOffDelay;
    }

    public void setTurnOffDelay(int turnOffDelay) {
        this.turnOffDelay = turnOffDelay;
    }

    public int getLoadUseSel() {
        return loadUseSel;
    }

    public void setLoadUseSel(int loadUseSel) {
        this.loadUseSel = loadUseSel;
    }

    public float getIonOverV() {
        return ionOverV;
    }

    public void setIonOverV(float ionOverV) {
        this.ionOverV = ionOverV;
    }

    public float getBatV() {
        return batV;
    }

    public void setBatV(float batV) {
        this.batV = batV;
    }

    public float getMaxChgCurr() {
        return MaxChgCurr;
    }

    public void setMaxChgCurr(float maxChgCurr) {
        MaxChgCurr = maxChgCurr;
    }

    public float getMaxDisChgCurr() {
        return MaxDisChgCurr;
    }

    public void setMaxDisChgCurr(float maxDisChgCurr) {
        MaxDisChgCurr = maxDisChgCurr;
    }

    public float getIonChargeV() {
        return ionChargeV;
    }

    public void setIonChargeV(float ionChargeV) {
        this.ionChargeV = ionChargeV;
    }

    public int getLoadSts() {
        return loadSts;
    }

    public void setLoadSts(int loadSts) {
        this.loadSts = loadSts;
    }

    /**
     * The only constructor that supplies the Context getStrLoadMode1 needs; other fields keep
     * their declared defaults, such as loadMode1 5100 and loadMode2 5200.
     */
    public DeviceState(String mac, Context context)
    {
        this.mac = mac;
        this.context = context;
    }

    public int getLastFaultInfo() {
        return lastFaultInfo;
    }

    public void setLastFaultInfo(int lastFaultInfo) {
        this.lastFaultInfo = lastFaultInfo;
    }

    public float getLoadOvp() {
        return this.loadOvp;
    }

    public void setLoadOvp(float loadOvp) {
        this.loadOvp = loadOvp;
    }
    public float getLoadC() {
        return this.loadC;
    }

    public void setLoadC(float loadC) {
        this.loadC = loadC;
    }
    public int getMonOffHour() {
        return monOffHour;
    }

    public void setMonOffHour(int monOffHour) {
        this.monOffHour = monOffHour;
    }

    public int getMonOffMin() {
        return monOffMin;
    }

    public void setMonOffMin(int monOffMin) {
        this.monOffMin = monOffMin;
    }

    public int getAftOnHour() {
        return aftOnHour;
    }

    public void setAftOnHour(int aftOnHour) {
        this.aftOnHour = aftOnHour;
    }

    public int getAftOnMin() {
        return aftOnMin;
    }

    public void setAftOnMin(int aftOnMin) {
        this.aftOnMin = aftOnMin;
    }

    public int getAftOffHour() {
        return aftOffHour;
    }

    public void setAftOffHour(int aftOffHour) {
        this.aftOffHour = aftOffHour;
    }

    public int getAftOffMin() {
        return aftOffMin;
    }

    public void setAftOffMin(int aftOffMin) {
        this.aftOffMin = aftOffMin;
    }

    public float getBatOvB() {
        return this.batOvB;
    }

    public void setBatOvB(float batOvB) {
        this.batOvB = batOvB;
    }
    public float getBatUvB() {
        return this.batUvB;
    }

    public void setBatUvB(float batUvB) {
        this.batUvB = batUvB;
    }

    public float getEqualizeChgVolt() {
        return this.EqualizeChgVolt;
    }

    public void setEqualizeChgVolt(float equalizeChgVolt) {
        this.EqualizeChgVolt = equalizeChgVolt;
    }

    public float getBulkVolt() {
        return this.bulkVolt;
    }

    public void setBulkVolt(float bulkVolt) {
        this.bulkVolt = bulkVolt;
    }

    public float getFloatVolt() {
        return this.floatVolt;
    }

    public void setFloatVolt(float mFloatVolt) {
        this.floatVolt = mFloatVolt;
    }
    public int getBatType() {
        return this.batType;
    }

    public void setBatType(int batType) {
        this.batType = batType;
    }


    public int getEqualizeChgTime() {
        return this.EqualizeChgTime;
    }

    public void setEqualizeChgTime(int equalizeChgTime) {
        this.EqualizeChgTime = equalizeChgTime;
    }
    public int getCapacityAH() {
        return capacityAH;
    }
    public void setCapacityAH(int mCapacityAH) {
        this.capacityAH = mCapacityAH;
    }
    public float getBatOvp() {
        return batOvp;
    }
    public void setBatOvp(float batOvp) {
        this.batOvp = batOvp;
    }

    public int getBatTemp() {
        return batTemp;
    }

    public void setBatTemp(int batTemp) {
        this.batTemp = batTemp;
    }

    public int getInnerTemp() {
        return innerTemp;
    }

    public void setInnerTemp(int innerTemp) {
        this.innerTemp = innerTemp;
    }

    public boolean isSheShiDu() {
        return isSheShiDu;
    }

    public void setSheShiDu(boolean sheShiDu) {
        isSheShiDu = sheShiDu;
    }

    public int getLoadMode2() {
        return loadMode2;
    }

    public void setLoadMode2(int loadMode2) {
        this.loadMode2 = loadMode2;
    }

    public int getLoadMode1() {
        return loadMode1;
    }

    public void setLoadMode1(int loadMode1) {
        this.loadMode1 = loadMode1;
    }

    /**
     * Defaults to 5100, the first code getStrLoadMode1 recognizes, so a new instance with a
     * context resolves to the mode_guang resource.
     */
    public int loadMode1 = 5100;         // 控制模式1

    public int getCycleCnt() {
        return cycleCnt;
    }

    public void setCycleCnt(int cycleCnt) {
        this.cycleCnt = cycleCnt;
    }

    /**
     * Returns an empty string for null or empty input; otherwise it drops the first six
     * characters. For example, "ABCDEF12" yields "12" and a six-character value yields "". A
     * non-empty value shorter than six characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public String getFault() {

        if(fault == null || fault.equals(""))
        {
            return "";
        }
        return fault.substring(6);
    }

    public void setFault(String fault) {
        this.fault = fault;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public float getPvV() {
        return pvV;
    }

    public void setPvV(float pvV) {
        this.pvV = pvV;
    }

    public int getAddr() {
        return addr;
    }

    public void setAddr(int addr) {
        this.addr = addr;
    }

    public float getLoadV() {
        return loadV;
    }

    public void setLoadV(float loadV) {
        this.loadV = loadV;
    }

    public int getChgP() {
        return this.chgP;
    }

    public void setChgP(int chgP) {
        this.chgP = chgP;
    }

    /**
     * The multiplication is done in int before the float cast: chgP 200 gives 20200 / 100 = 202.0.
     * A chgP above about 21.2 million overflows int before the division.
     */
    public float getFaDianLv()
    {
        return (float)(getChgP() * 101) / 100.0f;
    }

    public float getBatUvp() {
        return batUvp;
    }

    public void setBatUvp(float batUvp) {
        this.batUvp = batUvp;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getMonthEng() {
        return monthEng;
    }

    public void setMonthEng(int monthEng) {
        this.monthEng = monthEng;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getSerialID() {
        return serialID;
    }

    public void setSerialID(String serialID) {
        this.serialID = serialID;
    }

    public String getFirmWare() {
        return firmWare;
    }

    public void setFirmWare(String firmWare) {
        this.firmWare = firmWare;
    }

    public String getStrNowSystemState() {
        return strNowSystemState;
    }

    public void setStrNowSystemState(String strNowSystemState) {
        this.strNowSystemState = strNowSystemState;
    }

    public void setDwCO2(int dwCO2) {
        this.dwCO2 = dwCO2;
    }
    /************************ 功能 ********************************/

    public double getDwCO2()
    {
        // Widens the stored int to double; setDwCO2 still takes an int, so the result never has a
        // fractional part.
        return dwCO2;
    }

    // 运行状态
    public String getStrNowSystemState(Context mContext)
    {
        // For a null or empty state, the running message is returned without inspecting any
        // characters.
        if(strNowSystemState == null || strNowSystemState.equals(""))
        {
            return mContext.getString(R.string.four_yunxingliang);
        }

        String szErrorState = "";

        // Each check reads one character counted from the end: the last selects four_error1, the
        // one before it four_error2, and the third from last four_error3. For example, "0101" sets
        // the last and third-from-last flags and yields the error1 text and the error3 text, each
        // followed by a newline. A non-empty string shorter than three characters makes the later
        // substring calls throw.
        if(strNowSystemState.substring(strNowSystemState.length() - 1).equals("1"))
        {
            szErrorState += (mContext.getString(R.string.four_error1) + "\n");
        }

        if(strNowSystemState.substring(strNowSystemState.length() - 2, strNowSystemState.length() - 1).equals("1"))
        {
            szErrorState += (mContext.getString(R.string.four_error2) + "\n");
        }

        if(strNowSystemState.substring(strNowSystemState.length() - 3, strNowSystemState.length() - 2).equals("1"))
        {
            szErrorState += (mContext.getString(R.string.four_error3) + "\n");
        }

        // When none of the three characters is "1", the same running message as for empty input is
        // returned.
        if(szErrorState.equals(""))
        {
            return mContext.getString(R.string.four_yunxingliang);
        }

        // The returned text keeps the trailing newline of its last message.
        return szErrorState;
    }

    /************************ 处理PV A 输入 ********************************/
    public String getPVShuRuA()
    {
        // Same 1.01 scaling of chgP as getFaDianLv.
        float chgV = (float)(getChgP() * 101) / 100.0f;

        // The factors 100, 10 and 10 cancel, leaving chgV / pvV: chgP 200 and pvV 20 give 202 / 20
        // = 10.1, formatted as "10.1". A pvV of zero gives float infinity or NaN, which
        // String.format renders as text instead of throwing. Formatting uses the default locale,
        // so the decimal separator may be a comma.
        return String.format("%.1f", (((chgV * 100.0f) / (pvV * 10)) / 10.0f));
    }

    /************************ 直流监控系统 ********************************/
    public String getDCBanState()
    {
        // The comparison is strict, so equal panel and battery voltages report Low Energy.
        if(pvV > batV)
        {
            return "Normal";
        }

        return "Low Energy";
    }

    /************************ 菜单显示 ********************************/
    // 工作模式
    public String getStrMode()
    {
        switch (mode)
        {
            case 0:
            {
                return "Standby";
            }
            case 1:
            {
                return "CC";
            }
            case 2:
            {
                return "CV";
            }
            case 3:
            {
                return "CF";
            }
            case 4:
            {
                return "PC";
            }
        }

        // Reached for any mode outside 0 to 4, negatives included.
        return "";
    }

    // 电池类型
    public String getStrBatType()
    {
        if(batType == 0)
        {
            return "User";
        }
        else if(batType == 1)
        {
            return "Flooded";
        }
        else if(batType == 2)
        {
            return "Sealed";
        }
        else if(batType == 3)
        {
            return "Gel";
        }
        else
        {
            // Every batType other than 0 to 3, negative values included, falls through to this
            // label.
            return "Li-ion";
        }
    }

    // CO2 减排量
    public String getStrDwCO2()
    {
        // The boundary is inclusive: 1000 prints as "1000g", while 1500 goes through float
        // division and prints as "1.50kg".
        if(dwCO2 <= 1000)
        {
            return dwCO2 + "g";
        }
        return String.format("%.2f", dwCO2 / 1000.0f) + "kg";
    }


    // 发电率
    public String getStrFaDianLv()
    {
        // Same 1.01 scaling of chgP as getFaDianLv.
        float chgV = (float)(getChgP() * 101) / 100.0f;
        // Below 1000 the float is concatenated through Float.toString, so chgP 200 gives "202.0W"
        // with its trailing .0. From 1000 up it is divided by 1000 and rounded to one decimal, so
        // chgP 1000 gives 1010 and then "1.0KW".
        if(chgV < 1000.0f)
        {
            return chgV + "W";
        }
        return String.format("%.1f", chgV / 1000.0f) + "KW";
    }

    // 灯开关状态
    public String getStrLoadSts()
    {
        // Only 1 means ON; 0 and every other value show OFF.
        if(loadSts == 1)
        {
            return "ON";
        }
        return "OFF";
    }

    // 灯控制模式 1
    public String getStrLoadMode1()
    {
        // Starts empty, so codes outside 5100 to 5118 return an empty string without touching
        // context.
        String strTemp = "";

        // Reads the stored context field rather than a parameter. After the no-argument
        // constructor with no setContext call it is null, and any recognized code throws
        // NullPointerException.
        if(loadMode1 == 5100)
        {
            strTemp = context.getResources().getString(R.string.mode_guang);
        }
        else if(5101 <= loadMode1 && loadMode1 <= 5115)
        {
            // All fifteen codes from 5101 through 5115 share one label, so the returned text does
            // not show which of them is set.
            strTemp = context.getResources().getString(R.string.mode_gu_ding);
        }
        else if(loadMode1 == 5116)
        {
            strTemp = context.getResources().getString(R.string.mode_ding);
        }
        else if(loadMode1 == 5117)
        {
            strTemp = context.getResources().getString(R.string.mode_shou_changkai);
        }
        else if(loadMode1 == 5118)
        {
            strTemp = context.getResources().getString(R.string.mode_shou_changguan);
        }

        return strTemp;
    }






    //如下是数据显示
    public long[] Value_12_Fa = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};//用于存放每月的发电率
    /**
     * Twelve slots paired index by index with Value_12_Fa; initEleData clears both.
     */
    public long[] Value_12_Yong = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};//用于存放每月的用电率
    /**
     * Thirty-one slots paired with Value_31_Yong. initEleData clears both with a hard-coded loop
     * bound of 31, so resizing either array means changing that bound too.
     */
    public long[] Value_31_Fa = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};//用于存放每天的发电率
    public long[] Value_31_Yong = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};//用于存放每天的用电率

    /**
     * The maxima are doubles while the arrays hold longs. Nothing in this class computes them;
     * initEleData only sets all four back to zero.
     */
    public double maxValue_12_Fa = 0;//用于存放发电率的最大值
    public double maxValue_12_Yong = 0;//用于存放用电率的最大值
    public double maxValue_31_Fa = 0;//用于存放发电率的最大值
    public double maxValue_31_Yong = 0;//用于存放用电率的最大值
    /**
     * Thirty-one "-" placeholders. initEleData does not reset them, so labels from an earlier load
     * survive a reset.
     */
    public String[] strDayList = {"-","-","-","-","-","-","-","-","-","-","-","-","-","-","-","-","-","-","-","-","-","-","-","-","-","-","-","-","-","-","-"};
    /**
     * Twelve "-" placeholders, likewise left untouched by initEleData.
     */
    public String[] strMonthList = {"-","-","-","-","-","-","-","-","-","-","-","-"};

    // 初始化电表数据
    public void initEleData()
    {

        maxValue_12_Fa = 0;
        maxValue_12_Yong = 0;
        maxValue_31_Fa = 0;
        maxValue_31_Yong = 0;

        // The bounds 12 and 31 match the initializer lengths; an array replaced with a shorter one
        // would make these loops throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 12; ++i)
        {
            Value_12_Fa[i] = 0;
            Value_12_Yong[i] = 0;
        }

        for (int i = 0; i < 31; ++i)
        {
            Value_31_Fa[i] = 0;
            Value_31_Yong[i] = 0;
        }
    }
}
