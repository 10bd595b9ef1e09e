/*
 * Builds the hex command strings the app sends to set or read controller settings. Each builder
 * starts from a fixed header that embeds SendDataHelper.NowDeviceAddress, turns the given values
 * into fixed-width fields with getBuLing and BaseVolume.getReversingOfPosition, and appends
 * BaseVolume.SumCheck over everything before it, so the checksum step must stay last. getBaoHuInfo
 * and getSetCellInfo also read the stored DeviceState for SendDataHelper.NowCtrID, so that
 * controller's state must be loaded before they are called. Nothing is sent here; callers get the
 * string back.
 */
package com.lanreFen.data;

/** APP下发的控制指令 */

public class CreateControlCmd
{

	/**
	 * Frames start with "AA01" and the current device address byte, followed by "02" in setters or
	 * "01" in getReadDeviceInfoByMethod. Fixed header bytes, the payload and the SumCheck byte
	 * come next, and 16-bit values are sent little-endian. Each value here is divided by the
	 * battery series count, multiplied by 10 and truncated: batOvp "24" with a count of 2 gives
	 * 120, which becomes "0078" and is sent as "7800".
	 */
	public static String getBaoHuInfo(String batOvp, String batOvB, String batUvp, String batUvB) // 设置保护信息
	{
		// The state is used without a null check, so a missing entry for NowCtrID throws
		// NullPointerException. Its series count is the divisor for all four values.
		DeviceState tb_devState = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID, null);
		float danwei = tb_devState.getBatSerialNUM();

		String ret = "AA01" + String.format("%02X", SendDataHelper.NowDeviceAddress) + "02" + "07" + "0a03" + "00";
		String str_batOvp = Integer.toHexString((int) (Float.parseFloat(batOvp) / danwei * 10));
		str_batOvp = getBuLing(str_batOvp, 4);
		String str_batOvB = Integer.toHexString((int) (Float.parseFloat(batOvB) / danwei * 10));
		str_batOvB = getBuLing(str_batOvB, 4);
		String str_batUvp = Integer.toHexString((int) (Float.parseFloat(batUvp) / danwei * 10));
		str_batUvp = getBuLing(str_batUvp, 4);
		String str_batUvB = Integer.toHexString((int) (Float.parseFloat(batUvB) / danwei * 10));
		str_batUvB = getBuLing(str_batUvB, 4);

		ret = ret + BaseVolume.getReversingOfPosition(str_batOvp) + BaseVolume.getReversingOfPosition(str_batOvB) + BaseVolume.getReversingOfPosition(str_batUvp) + BaseVolume.getReversingOfPosition(str_batUvB);
		String sumCheck = BaseVolume.SumCheck(ret);
		ret = ret + sumCheck;
		return ret;
	}

	/**
	 * Left-pads with zeros up to bc characters and never shortens: "78" becomes "0078", while
	 * "12345" is returned unchanged and widens its field.
	 */
	public static String getBuLing(String str, int bc)
	{
		while (str.length() < bc)
		{
			str = "0" + str;
		}
		return str;
	}

	public static String getFuZaiInfo(int modeValues, boolean onAlways, String fixedStart, String fixedStop, String loadOnPV, String loadOffPV, String turnOnDelay, String turnOffDelay, String time1, String time2, String time3, String time4) // 设置负载
	{
		String ret = "AA01" + String.format("%02X", SendDataHelper.NowDeviceAddress) + "02" + "04" + "1E01" + "00";

		String modeStart = "5116";
		String modeStop = "5200";
		// Modes 1, 2 and 4 replace the default codes; mode 3 and any other value keep "5116" and
		// "5200". Mode 2 pads the fixed start and stop values to two digits and appends them, so
		// fixedStart "7" gives "5107".
		if (modeValues == 1)
		{
			modeStart = "5100";
		}
		else if (modeValues == 2)
		{
			if (fixedStart.length() < 2)
			{
				fixedStart = "0" + fixedStart;
			}
			if (fixedStop.length() < 2)
			{
				fixedStop = "0" + fixedStop;
			}
			modeStart = "51" + fixedStart;
			modeStop = "52" + fixedStop;
		}
		else if (modeValues == 3)
		{

		}
		else if (modeValues == 4)
		{
			if (onAlways)
			{
				modeStart = "5117";
			}
			else
			{
				modeStart = "5118";
			}
		}

		// Mode codes are read as decimal and re-encoded as hex, not copied: "5116" is 5116
		// decimal, which is 0x13FC. It is padded to "13fc" and later sent as "fc13". A non-numeric
		// fixedStart or fixedStop makes parseInt throw here.
		modeStart = Integer.toHexString(Integer.parseInt(modeStart));
		modeStart = getBuLing(modeStart, 4);
		modeStop = Integer.toHexString(Integer.parseInt(modeStop));
		modeStop = getBuLing(modeStop, 4);

		// PV voltages are multiplied by 10 and truncated. Delays must be whole numbers.
		loadOnPV = Integer.toHexString((int) (Float.parseFloat(loadOnPV) * 10));
		loadOnPV = getBuLing(loadOnPV, 4);
		loadOffPV = Integer.toHexString((int) (Float.parseFloat(loadOffPV) * 10));
		loadOffPV = getBuLing(loadOffPV, 4);

		turnOnDelay = Integer.toHexString(Integer.parseInt(turnOnDelay));
		turnOnDelay = getBuLing(turnOnDelay, 4);
		turnOffDelay = Integer.toHexString(Integer.parseInt(turnOffDelay));
		turnOffDelay = getBuLing(turnOffDelay, 4);

		// time1 to time4 must be "hour:minute" text, and the hour and minute each become a
		// separate 16-bit field. "18:30" gives "0012" and "001e", sent as "1200" and "1e00". Text
		// without a colon throws ArrayIndexOutOfBoundsException.
		String kai1[] = time1.split(":");
		String kai2 = Integer.toHexString(Integer.parseInt(kai1[0]));
		kai2 = getBuLing(kai2, 4);
		String kai3 = Integer.toHexString(Integer.parseInt(kai1[1]));
		kai3 = getBuLing(kai3, 4);

		String guan1[] = time2.split(":");
		String guan2 = Integer.toHexString(Integer.parseInt(guan1[0]));
		guan2 = getBuLing(guan2, 4);
		String guan3 = Integer.toHexString(Integer.parseInt(guan1[1]));
		guan3 = getBuLing(guan3, 4);

		String kai1_[] = time3.split(":");
		String kai2_ = Integer.toHexString(Integer.parseInt(kai1_[0]));
		kai2_ = getBuLing(kai2_, 4);
		String kai3_ = Integer.toHexString(Integer.parseInt(kai1_[1]));
		kai3_ = getBuLing(kai3_, 4);

		String guan1_[] = time4.split(":");
		String guan2_ = Integer.toHexString(Integer.parseInt(guan1_[0]));
		guan2_ = getBuLing(guan2_, 4);
		String guan3_ = Integer.toHexString(Integer.parseInt(guan1_[1]));
		guan3_ = getBuLing(guan3_, 4);

		// Byte order is swapped only after every field has been padded to four digits, because
		// getReversingOfPosition needs whole byte pairs.
		modeStart = BaseVolume.getReversingOfPosition(modeStart);
		modeStop = BaseVolume.getReversingOfPosition(modeStop);

		loadOnPV = BaseVolume.getReversingOfPosition(loadOnPV);
		loadOffPV = BaseVolume.getReversingOfPosition(loadOffPV);

		turnOnDelay = BaseVolume.getReversingOfPosition(turnOnDelay);
		turnOffDelay = BaseVolume.getReversingOfPosition(turnOffDelay);

		kai2 = BaseVolume.getReversingOfPosition(kai2);
		kai3 = BaseVolume.getReversingOfPosition(kai3);
		guan2 = BaseVolume.getReversingOfPosition(guan2);
		guan3 = BaseVolume.getReversingOfPosition(guan3);
		kai2_ = BaseVolume.getReversingOfPosition(kai2_);
		kai3_ = BaseVolume.getReversingOfPosition(kai3_);
		guan2_ = BaseVolume.getReversingOfPosition(guan2_);
		guan3_ = BaseVolume.getReversingOfPosition(guan3_);
		// Field order is: start and stop codes, on and off PV, on and off delays, then the four
		// times as hour then minute. The lowercase digits do not change the checksum, because
		// SumCheck uppercases its input.
		ret = ret + modeStart + modeStop + loadOnPV + loadOffPV + turnOnDelay + turnOffDelay + kai2 + kai3 + guan2 + guan3 + kai2_ + kai3_ + guan2_ + guan3_;

		String sumCheck = BaseVolume.SumCheck(ret);
		ret = ret + sumCheck;
		return ret;
	}

	/** 开启/关闭 双定时模式的指令 */
	public static String getFuZaiInfoByTime2Enable(boolean enable)
	{

		// The payload is a 16-bit flag sent low byte first: "0100" for 1, "0000" for 0.
		String ret = "AA01" + String.format("%02X", SendDataHelper.NowDeviceAddress) + "02" + "0404" + "1000";
		if (enable)
		{
			ret += "0100";
		}
		else
		{
			ret += "0000";
		}
		String sumCheck = BaseVolume.SumCheck(ret);
		ret = ret + sumCheck;
		return ret;
	}

	public static String getLiDianChiInfo(String zaojingdianzhen, String jingdianzhen, String hengliu, String jinyajiange, String liuchengshu, String dianchixianya) // 设置锂电池信息
	{
		String ret = "AA01" + String.format("%02X", SendDataHelper.NowDeviceAddress) + "02" + "09" + "0e07" + "00";

		// Unlike getBaoHuInfo, these values are not divided by the series count. Each is
		// multiplied by 10, truncated and written as uppercase hex: "12.5" gives 125, "007D", sent
		// as "7D00". Values above 6553.5 produce more than four digits and widen the frame.
		zaojingdianzhen = String.format("%04X", (int) (Float.parseFloat(zaojingdianzhen) * 10));
		jingdianzhen = String.format("%04X", (int) (Float.parseFloat(jingdianzhen) * 10));
		hengliu = String.format("%04X", (int) (Float.parseFloat(hengliu) * 10));
		jinyajiange = String.format("%04X", (int) (Float.parseFloat(jinyajiange) * 10));
		liuchengshu = String.format("%04X", (int) (Float.parseFloat(liuchengshu) * 10));
		dianchixianya = String.format("%04X", (int) (Float.parseFloat(dianchixianya) * 10));
		ret = ret + BaseVolume.getReversingOfPosition(zaojingdianzhen) + BaseVolume.getReversingOfPosition(jingdianzhen) + BaseVolume.getReversingOfPosition(hengliu) + BaseVolume.getReversingOfPosition(jinyajiange)
				+ BaseVolume.getReversingOfPosition(liuchengshu) + BaseVolume.getReversingOfPosition(dianchixianya);
		String sumCheck = BaseVolume.SumCheck(ret);
		ret = ret + sumCheck;
		return ret;
	}

	/** 单条的读取设备 指令 */
	public static String getReadDeviceInfoByMethod(CmdDataType comType)
	{
		// The CmdDataType pieces are inserted verbatim, so they must already be even-length hex in
		// device order. Nothing here pads them or swaps their bytes.
		String ret = "AA01" + String.format("%02X", SendDataHelper.NowDeviceAddress) + "01";
		ret = ret + comType.getStrID();
		ret = ret + "03";
		ret = ret + comType.getStrMoveNum();
		ret = ret + comType.getStrLength();
		String sumCheck = BaseVolume.SumCheck(ret);
		ret = ret + sumCheck;

		return ret;
	}

	/** 背光 设置 */
	public static String getSetBackLightTime(String time)
	{
		String ret = "AA01" + String.format("%02X", SendDataHelper.NowDeviceAddress) + "02" + "0204" + "1600";
		// Whole-number decimal text is expected: "30" becomes "1e", then "001e", and is sent as
		// "1e00".
		time = Integer.toHexString(Integer.parseInt(time));
		time = getBuLing(time, 4);
		time = BaseVolume.getReversingOfPosition(time);
		ret = ret + time;

		String sumCheck = BaseVolume.SumCheck(ret);
		ret = ret + sumCheck;
		return ret;
	}

	/** 容量-地址 设置 */
	public static String getSetCapacityAHAndDeviceAddr(String capacity, String address)
	{
		String ret = "AA01" + String.format("%02X", SendDataHelper.NowDeviceAddress) + "02" + "02" + "0801" + "00";
		// Capacity is 32 bits whose two 16-bit halves are each byte-swapped but kept in order.
		// 100000 is "000186A0" and is sent as "0100A086". The address is one 16-bit field, so "1"
		// goes out as "0100".
		String velue = String.format("%08X", Integer.parseInt(capacity));
		velue = BaseVolume.getReversingOfPosition(velue.substring(0, 4)) + BaseVolume.getReversingOfPosition(velue.substring(4));
		address = String.format("%04X", Integer.parseInt(address));
		ret += velue;
		ret += BaseVolume.getReversingOfPosition(address);

		String sumCheck = BaseVolume.SumCheck(ret);
		ret = ret + sumCheck;
		return ret;
	}

	/** 设置电池参数 */
	public static String getSetCellInfo(String type, String typeValue, String zc, String fc, String jz, String xy, String jyzc, String jyzs)
	{
		// type chooses the voltage source. "0000" uses the entered zc, fc and jyzc, "0100" to
		// "0300" and unlisted values keep the stored bulk, float and equalize voltages, and "0400"
		// also takes the battery type and equalize interval from the stored state. jz and xy
		// always come from the arguments.
		DeviceState d_tbDevice = DataAnalysisHelper.getInstance().getDeviceStateByID(SendDataHelper.NowCtrID, null);
		String ret = "AA01" + String.format("%02X", SendDataHelper.NowDeviceAddress) + "02" + "01" + "1201" + "00";
		// 先放蓄电池类型
		String cellType = typeValue;
		if (cellType.equals("0"))
			cellType = "0000";
		else
		{
			cellType = Integer.toHexString(Integer.parseInt(cellType));
			cellType = getBuLing(cellType, 4);
		}
		float danwei = d_tbDevice.getBatSerialNUM();

		// 储备电压
		float vz = d_tbDevice.getBulkVolt();

		// 浮充电压Float_v
		float vf = d_tbDevice.getFloatVolt();

		// 增补充电3W_v
		float pv3w = Float.parseFloat(jz);

		// 增补充电1W_v
		float pv1w = Float.parseFloat(xy);

		// 自动均充电压（均衡充电电压）EQU_v
		float equ_v = d_tbDevice.getEqualizeChgVolt();

		// 自动均充间隔时间EQU_time
		int vEqu_time = Integer.parseInt(jyzs);

		if (type.equalsIgnoreCase("0000"))// 只有自定义 的时候 才可以设置
		{
			// The entered values are divided into per-cell values: with a series count of 2, zc
			// "29.0" becomes 14.5, later 145, "0091", sent as "9100".
			vz = Float.parseFloat(zc) / danwei;
			vf = Float.parseFloat(fc) / danwei;
			equ_v = Float.parseFloat(jyzc) / danwei;
		}
		else if (type.equalsIgnoreCase("0100") || type.equalsIgnoreCase("0200") || type.equalsIgnoreCase("0300"))
		{

		}
		else if (type.equalsIgnoreCase("0400"))
		{
			cellType = getBuLing(Integer.toHexString(d_tbDevice.getBatSysType()), 4);
			vEqu_time = d_tbDevice.getEqualizeChgTime();
		}

		// Scaling comes after the branch so stored and entered voltages are encoded alike. The int
		// casts below truncate any remaining fraction.
		vz = vz * 10;

		vf = vf * 10;

		pv3w = pv3w * 10;

		pv1w = pv1w * 10;

		equ_v = equ_v * 10;

		// 每个字段单独补齐4位并按字节反转
		String res;
		String velue = Integer.toHexString((int) vz);
		velue = getBuLing(velue, 4);
		res = BaseVolume.getReversingOfPosition(velue);

		velue = Integer.toHexString((int) vf);
		velue = getBuLing(velue, 4);
		res += BaseVolume.getReversingOfPosition(velue);

		velue = Integer.toHexString((int) pv3w);
		velue = getBuLing(velue, 4);
		res += BaseVolume.getReversingOfPosition(velue);

		velue = Integer.toHexString((int) pv1w);
		velue = getBuLing(velue, 4);
		res += BaseVolume.getReversingOfPosition(velue);

		// 均衡充电电压
		velue = Integer.toHexString((int) equ_v);
		velue = getBuLing(velue, 4);
		res += BaseVolume.getReversingOfPosition(velue);

		// 均衡充间隔时间
		velue = Integer.toHexString(vEqu_time);
		velue = getBuLing(velue, 4);

		res += BaseVolume.getReversingOfPosition(velue);

		cellType = BaseVolume.getReversingOfPosition(cellType);
		// type is inserted verbatim and must be four hex digits. The six fields follow in the
		// order bulk, float, jz, xy, equalize voltage, interval.
		ret = ret + type + cellType + res;

		String sumCheck = BaseVolume.SumCheck(ret);
		ret = ret + sumCheck;
		return ret;
	}

	public static String getSetCellTypeInfo(String key, String type)
	{
		String ret = "AA01" + String.format("%02X", SendDataHelper.NowDeviceAddress) + "02" + "01" + "0601" + "00";

		if (type.equals("0"))
			type = "0000";
		else
		{
			type = Integer.toHexString(Integer.parseInt(type));
			type = getBuLing(type, 4);
		}
		type = BaseVolume.getReversingOfPosition(type);
		// key is inserted verbatim before the type, which is sent low byte first: "3" gives
		// "0003", sent as "0300".
		ret = ret + key + type;
		String sumCheck = BaseVolume.SumCheck(ret);
		ret = ret + sumCheck;
		return ret;
	}

	/** 设置数据通道 APP设置单片机 */
	public static String getSetRemoteData(BaseVolume.RemoteCmd cmd, String velue)
	{
		int cmdIndex = cmd.ordinal();// 0,1,2
		int lengthtemp = velue.length() / 2; // APP 下来的string是2位的一个16进制
												// 所以真正计算长度需要除2
		String str_length = String.format("%02X", lengthtemp + 4);// 数据位+4
		// velue "0102" is two bytes, so the length byte is "06". remoteCmd_update, ordinal 3,
		// appears as "0300". velue is appended as given and must be even-length hex.
		String ret = "AA01" + String.format("%02X", SendDataHelper.NowDeviceAddress) + "02" + "06" + str_length + "01" + "00";
		String cmdStr = String.format("%04X", cmdIndex);
		ret = ret + BaseVolume.getReversingOfPosition(cmdStr) + velue;

		String sumCheck = BaseVolume.SumCheck(ret);
		ret = ret + sumCheck;
		return ret;
	}

	/** 设置温度单位 */
	public static String getSetWenDuDanWei(Boolean isCRF)
	{
		// F ：0001H 华氏温度 C ： 0000H 摄氏温度

		String ret = "AA01" + String.format("%02X", SendDataHelper.NowDeviceAddress) + "02" + "09" + "0404" + "00";

		// true appends the Celsius value "0000" and false appends 1 as "0100". A null Boolean
		// throws NullPointerException when it is unboxed.
		if (isCRF)
		{
			ret += "0000";
		}
		else
		{
			ret += "0100";
		}
		String sumCheck = BaseVolume.SumCheck(ret);
		ret = ret + sumCheck;
		return ret;
	}

}
