/*
 * Holds the shared protocol values and hex helpers used to build and read device frames:
 * ready-made request and clear frames, numeric query codes, broadcast and preference key strings,
 * and static conversion routines. Frames are handled as hex strings. hexStringToBytes and
 * bytesToHexString convert between those strings and bytes, SumCheck derives the trailing checksum
 * byte, and getReversingOfPosition reorders byte pairs for multi-byte fields. The class keeps no
 * instance state, so the helpers can be called in any order.
 */
package com.lanreFen.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BaseVolume
{
	/**
	 * The wire code for a command is its ordinal, because CreateControlCmd.getSetRemoteData sends
	 * cmd.ordinal(). Reordering or inserting constants therefore changes the codes sent;
	 * remoteCmd_update, fourth in the list, goes out as 3.
	 */
	public enum RemoteCmd
	{
		remoteCmd_null, remoteCmd_start, remoteCmd_shutdown, remoteCmd_update, remoteCmd_modifyDateTime, remoteCmd_startSelfTest, remoteCmd_resetAll, remoteCmd_Set
	}
	/**
	 * The Clear* and RestDefault strings are complete frames that begin with COMMAND_HEAD and end
	 * in a checksum byte of the kind SumCheck produces, so they are sent with no further framing.
	 * Editing any byte means recomputing that last byte.
	 */
	public static final String	ClearAllYong			= "AA010002020E100000000000000000000000000033";

	public static final String	ClearEveryDayFa_15		= "AA0100020A3E5100000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000BA";

	public static final String	ClearEveryDayFa_16		= "AA0100020A42310000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000D6";

	public static final String	ClearEveryDayYong_15	= "AA0100020A3E8F000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000007C";

	public static final String	ClearEveryDayYong_16	= "AA0100020A426F000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000098";

	public static final String	ClearEveryYueFa			= "AA0100020A32010000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000016";

	public static final String	ClearEveryYueYong		= "AA0100020A321900000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000FE";

	public static final String	ClearTianFa				= "AA010002020606000000000045";

	public static final String	ClearYueFa				= "AA01000202060A000000000041";

	public static final String	ClearZongFa				= "AA01000202060E00000000003D";

	/**
	 * These are numeric codes, not frames. CODE_QUERY_CELL_LI and CODE_QUERY_DANWEI both equal 9,
	 * so comparing against these values cannot tell the two apart.
	 */
	public static final int		CODE_QUERY_BAOHU		= 7;
	public static final int		CODE_QUERY_CELL_LI		= 9;
	public static final int		CODE_QUERY_CELL_PRO		= 2;
	public static final int		CODE_QUERY_CELL_STATE	= 1;
	public static final int		CODE_QUERY_DANWEI		= 9;
	public static final int		CODE_QUERY_ELE_DATA		= 10;
	public static final int		CODE_QUERY_FUZAI		= 4;	// 负载 输出
	public static final int		CODE_QUERY_REMOTECMD	= 6;
	public static final int		CODE_QUERY_RUN			= 0;	// 查询运行信息
	public static final int		CODE_QUERY_VER			= 8;

	public static final String	COMMAND_HEAD			= "AA";
	public static final String	COMMAND_SEND_START		= "COMMAND_SEND_START";
	public static final String	COMMAND_SEND_STOP		= "COMMAND_SEND_STOP";
	public static final String	COMMAND_SEND_TIMEOUT	= "COMMAND_SEND_TIMEOUT";

	public static final String	DEFAULT_UNIT			= "DEFAULT_UNIT";
	public static final String	DEVICE_ID				= "DEVICE_ID";
	public static final String	DEVICE_INFO				= "DEVICE_INFO";

	public static final String	PRODUCTKEY				= "YOUR_PRODUCT_KEY";

	/**
	 * These read requests are also complete frames with their own trailing checksum, and they go
	 * out unchanged.
	 */
	public static final String	QueryBaoHuInfo			= "AA010001070301000C3D";
	public static final String	QueryCellLiInfo			= "AA010001090307000C35";		// 查询电池理论容量
	public static final String	QueryCellState			= "AA01000101030100143B";
	public static final String	QueryCellValuePro		= "AA01000102030100301E";
	public static final String	QueryDeviceAddress		= "AA01000102030300024A";		// 查询地址信息
	public static final String	QueryDianLiang			= "AA010001020306002029";
	public static final String	QueryEveryDayFa_30		= "AA0100010A033100789E";
	public static final String	QueryEveryDayFa_31		= "AA0100010A036D0004D6";
	public static final String	QueryEveryDayYong_30	= "AA0100010A036F007860";
	public static final String	QueryEveryDayYong_31	= "AA0100010A03AB000498";
	public static final String	QueryEveryYueFa			= "AA0100010A0301003016";
	public static final String	QueryEveryYueYong		= "AA0100010A03190030FE";
	public static final String	QueryFuZaiMode			= "AA01000104030100202C";		// 负载输出模式
	public static final String	QueryRunState			= "AA010001000300002031";
	public static final String	QueryVersionInfo		= "AA010001080301002424";		// 查询版本信息
	public static final String	QueryWenDuDanWei		= "AA010001090304000242";

	public static final String	RestDefault				= "AA01000206040100060042";

	/**
	 * Digit table for stringToNumeric, where a character's index is its digit value: '0' to '9'
	 * are 0 to 9 and 'a' is 10. The 32 entries leave out 'i', 'o', 'q' and 'v', and only lowercase
	 * letters match.
	 */
	public static final char[]	ALPHABET_CHARS			= { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'p', 'r', 's',
			't', 'u', 'w', 'x', 'y', 'z' };

	/**
	 * Returns the two hex digits that bring the byte sum to a multiple of 256. The bytes are
	 * summed unsigned, the low byte of the sum is taken, and 0xFF minus it plus one is formatted
	 * and cut to its last two digits. For "AA01" the sum is 0xAB and 0xFF - 0xAB + 1 = 0x55, so
	 * the result is "55". A low byte of 0 gives 0x100, which is cut to "00". str must be non-empty
	 * hex.
	 */
	public static String SumCheck(String str)
	{
		String rs = "";
		byte[] bt = hexStringToBytes(str);
		int fm = 1;
		long total = 0;
		for (byte b : bt)
		{
			long l = b;
			// Java bytes are signed, so a negative value is lifted by 256: (byte)0xAA is -86 and
			// adds 170.
			total += l < 0 ? 256 + l : l;
		}
		byte[] bl = new byte[fm];
		for (int i = 0; i < fm; i++)
		{
			bl[i - 1 + 1] = (byte) (total >> i * 8 & 0xFF);
		}
		String hxbs = bytesToHexString(bl);
		int jy = 0xFF - Integer.parseInt(hxbs, 16);
		if (jy > 255)
		{
			jy = jy % 256;
		}

		String ptx = Integer.toHexString(jy + 1);// 负数转为原码补码
		if (ptx.length() < 2)
		{
			ptx = "0" + ptx;
		}
		if (ptx.length() > 2)
		{
			ptx = ptx.substring(ptx.length() - 2, ptx.length());
		}
		rs = ptx;
		return rs;
	}

	// 将指定byte数组转换为16进制字符串
	public static String bytesToHexString(byte[] b)
	{
		// Each byte is masked to 0..255 and written as two lowercase digits, with a leading zero
		// below 16, so {0x0A, (byte)0xFF} gives "0aff". Null or empty input returns null, not "".
		StringBuffer buffer = new StringBuffer("");
		if (b == null || b.length <= 0)
		{
			return null;
		}
		for (int i = 0; i < b.length; i++)
		{
			int v = b[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2)
			{
				buffer.append(0);
			}
			buffer.append(hv);
		}
		return buffer.toString();
	}

	/**
	 * Maps one uppercase hex digit to 0..15. Lowercase digits are not in the table and make
	 * indexOf return -1, which is why hexStringToBytes uppercases its input first.
	 */
	public static byte charToByte(char c)
	{
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	/** 将16进制转换为ASCLL字符 */
	public static String convertHexToString(String hex)
	{

		// Each pair of hex digits becomes one char with that code, so "4869" gives "Hi". A
		// trailing odd digit is skipped because the loop stops at length - 1, and a non-hex pair
		// throws NumberFormatException.
		StringBuilder sb = new StringBuilder();
		StringBuilder temp = new StringBuilder();

		// 49204c6f7665204a617661 split into two characters 49, 20, 4c...
		for (int i = 0; i < hex.length() - 1; i += 2)
		{

			// grab the hex in pairs
			String output = hex.substring(i, i + 2);
			// convert hex to decimal
			int decimal = Integer.parseInt(output, 16);
			// convert the decimal to character
			sb.append((char) decimal);

			temp.append(decimal);
		}

		return sb.toString();
	}

	// 获取距今偏移指定天数或月数的日期
	public static String getOldDateByDayMonth(boolean day, int num)
	{
		// The default Calendar is lenient, so an offset past the month's range rolls over. 30
		// January plus 5 days gives 4 February, and 31 March plus one month gives 1 May because 31
		// April does not exist. A negative num moves backwards, and the result uses the default
		// time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTime(date);
		if (day)
		{
			rightNow.set(Calendar.DAY_OF_MONTH, rightNow.get(Calendar.DAY_OF_MONTH) + num);// 按天偏移
		}
		else
		{
			rightNow.set(Calendar.MONTH, rightNow.get(Calendar.MONTH) + num);// 按月偏移（下标为0）
		}

		String reStr = format.format(rightNow.getTime());
		Date dt2 = null;
		try
		{
			dt2 = format.parse(reStr);
		}
		catch(ParseException e)
		{
			e.printStackTrace();
		}
		return format.format(dt2);
	}

	/** 对一串16进制字符反转 */
	public static String getReversingOfPosition(String str)
	{
		// Moves two-character groups from the end to the front, reversing byte order but not the
		// digits within a byte: "0078" becomes "7800" and "12345678" becomes "78563412". Input
		// must have even length, because a single leftover character makes substring(length - 2)
		// throw. Empty input returns "".
		String rs = "";
		while (str.length() > 0)
		{
			rs = rs + str.substring(str.length() - 2);
			str = str.substring(0, str.length() - 2);
		}
		return rs;
	}

	// Hex To Bin
	public static String hexString2binaryString(String hexString)
	{
		// Each hex digit becomes exactly four bits, taken as the last four characters of "0000"
		// plus its binary form, so "A5" gives "10100101". Null or odd-length input returns null.
		if (hexString == null || hexString.length() % 2 != 0)
			return null;
		String bString = "", tmp;
		for (int i = 0; i < hexString.length(); i++)
		{
			tmp = "0000" + Integer.toBinaryString(Integer.parseInt(hexString.substring(i, i + 1), 16));
			bString += tmp.substring(tmp.length() - 4);
		}
		return bString;
	}

	// 将指定String以16进制的形式生成byte[]
	public static byte[] hexStringToBytes(String s)
	{
		byte[] b = null;
		if (s == null || s.equals(""))
		{
			return null;
		}
		s = s.toUpperCase();// 全部转为大写
		int len = s.length() / 2;
		char[] ch = s.toCharArray();
		b = new byte[len];
		for (int i = 0; i < len; i++)
		{
			b[i] = (byte) (charToByte(ch[i * 2]) << 4 | charToByte(ch[i * 2 + 1]));
		}
		return b;
	}

	/**
	 * 按指定进制把字符串转换为 long 数值，各位字符取自 ALPHABET_CHARS
	 * 
	 * @param number
	 * @param intBase
	 *                进制
	 * @return 数值
	 */
	public static long stringToNumeric(String number, int intBase)
	{

		// Each digit is weighted by intBase raised to its distance from the right end, so "1a" in
		// base 32 is 1 * 32 + 10 = 42. A character missing from ALPHABET_CHARS adds nothing but
		// still holds a position.
		long reeivalue = 0;
		char[] mybase = number.toCharArray();
		int mynum[] = new int[mybase.length];
		for (int i = 0; i < mybase.length; i++)
		{
			for (int j = 0; j < ALPHABET_CHARS.length; j++)
			{
				if (ALPHABET_CHARS[j] == mybase[i])
				{
					mynum[i] = j;

					reeivalue = (long) (reeivalue + mynum[i] * Math.pow(intBase, mybase.length - i - 1));
					break;
				}
			}
		}
		return reeivalue;
	}

	public static final String	STR_DOOR_BIND	= "STR_DOOR_BIND";
	public static final String	STR_DOOR_MAC_IOT= "STR_DOOR_MAC_IOT";
	public static final String	STR_DOOR_NAME	= "STR_DOOR_NAME";
	public static final String	STR_DOOR_PWD	= "STR_DOOR_PWD";		
	
// 广播
	public static final String	BROADCAST_BLE_STATUS= "BROADCAST_BLE_STATUS";
	public static final String	BROADCAST_DEVICE_STATUS= "BROADCAST_DEVICE_STATUS";
	public static final String	BROADCAST_DEVICE_STATUS_UNBIND= "BROADCAST_DEVICE_STATUS_UNBIND";
	public static final String	BROADCAST_DEVICE_UPDATE_LIST= "BROADCAST_DEVICE_UPDATE_LIST";
	public static final String	BROADCAST_CLOSE_VIEW= "BROADCAST_CLOSE_VIEW";
	public static final String	BROADCAST_ADD_DEVICE= "BROADCAST_ADD_DEVICE";
	public static final String	BROADCAST_RESULT_DATA= "BROADCAST_RESULT_DATA";
	public static final String	BROADCAST_RESULT_DATA_BLE= "BROADCAST_RESULT_DATA_BLE";
	public static final String	BROADCAST_RESULT_DATA_WIFI= "BROADCAST_RESULT_DATA_WIFI";
	
	public static final String	BROADCAST_SEND_CODE= "BROADCAST_SEND_CODE";
	public static final String	BROADCAST_SEND_RESULT= "BROADCAST_SEND_RESULT";
	public static final String	BROADCAST_SEND_LENGTH= "BROADCAST_SEND_LENGTH";
	public static final String	BROADCAST_SEND_TIMEOUT= "BROADCAST_SEND_TIMEOUT";
	public static final String	BROADCAST_RECVPIPE= "BROADCAST_RECVPIPE";
	public static final String	BROADCAST_RESELECT= "BROADCAST_RESELECT";

	public static final String	CMD_NAME_UP			= "CMD_NAME_UP";

	public static final String	CMD_NAME_AUTO_OPEN	= "CMD_NAME_AUTO_OPEN";

	public static final String CMD_NAME_STOP= "CMD_NAME_STOP";
	public static final String CMD_NAME_DOWN ="CMD_NAME_DOWN";
	public static final String CMD_NAME_SHAKE_OPEN= "CMD_NAME_SHAKE_OPEN";
	public static final String CMD_NAME_LOCK  = "CMD_NAME_LOCK";
	public static final String CMD_NAME_TITLE = "CMD_NAME_TITLE";

	

}
