/*
 * Turns a server reply into a two-slot status code and message, and tests whether a remote TCP
 * port can be reached. getDataFormat checks for a network first, then for an empty reply, then
 * parses STATU and RESULT into one of the string constants plus a localized message or the RESULT
 * text. isAddressAvailable walks every local interface address and asks isReachable to connect
 * from each one, stopping at the first success.
 */
package com.synero.fjfxt_v2.common.net;

import android.content.Context;

import com.synero.fjfxt_v2.R;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

import net.synero.common.androidutils.NetworkUtils;
import net.synero.common.androidutils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWork {
	/**
	 * These codes go into slot 0 of getDataFormat's result; apart from these, it only returns
	 * "success" there.
	 */
	public static final String LOGINERROR = "loginerror";
	public static final String MACHINEERROR = "machineerror";
	public static final String TOKENERROR = "tokenerror";
	public static final String NOGRANT = "nogrant";
	public static final String NETERROR = "neterror";
	public static final String NODATA = "nodata";
	public static final String NONETDATA = "nonetdata";
	public static final String DATAPARSEERROR = "dataparseerror";
	public static final String ERROR = "error";

	public static final int OK = 200;
	public static final int FAIL = 999;

	/**
	 * Returns {code, text}, where text is the RESULT payload on success and a message in every
	 * other case.
	 */
	public static String[] getDataFormat(String response, Context context) {
		String[] result = new String[2];

		// Network presence is checked before the response, so even a well-formed response yields
		// nonetdata while offline.
		if (!NetworkUtils.hasNetEnviroment(context)) { // 没网
			result[0] = "nonetdata";
			result[1] = context.getString(R.string.nonetwork);

		} else if (StringUtils.isEmpty(response)) { // 没有更多的数据
			result[0] = NODATA;
			result[1] = context.getString(R.string.nodata);

		} else {
			try {

				// Invalid JSON or a missing STATU throws JSONException, which becomes
				// dataparseerror.
				JSONObject statuAndResult = new JSONObject(response);

				String statu = statuAndResult.getString("STATU");

				// Only "success" is matched ignoring case; the other statuses must match exactly.
				if ("success".equalsIgnoreCase(statu)) {// 成功
					// optString returns a non-string RESULT as its JSON text, so an array comes
					// back as "[...]". A missing or empty RESULT means nodata.
					String listData = statuAndResult.optString("RESULT", "");

					if (listData.equals("")) {// 没有请求到数据
						result[0] = NODATA;
						result[1] = context.getString(R.string.nodata);
					} else {
						result[0] = "success";
						result[1] = listData;
					}
				} else if ("error".equals(statu)) {// 出现错误
					result[0] = ERROR;
					result[1] = context.getString(R.string.error);
				} else if ("LOGIN_ERROR".equals(statu)) {
					result[0] = LOGINERROR;
					result[1] = context.getString(R.string.loginerror);
				} else if (MACHINEERROR.equals(statu)) {// 根据设备不可用或网络出现问题时提示出错语义信息
					result[0] = MACHINEERROR;
					result[1] = statuAndResult.optString("RESULT",
							context.getString(R.string.error));
				} else if (TOKENERROR.equals(statu)) {// token过期
					result[0] = TOKENERROR;
					result[1] = statuAndResult.optString("RESULT",
							context.getString(R.string.error));
				} else {// 没有更多的数据
					result[0] = NODATA;
					result[1] = context.getString(R.string.nodata);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result[0] = DATAPARSEERROR;
				result[1] = context.getString(R.string.dataparseerror);
			}
		}
		return result;
	}

	/**
	 * 
	 * 指定远程主机地址以及端口，判断从本机任一本地地址能否与指定远程主机端口建立TCP连接
	 * 
	 * 
	 * @param remoteAddrStr
	 *            :远程主机地址
	 * @param port
	 *            :远程端口
	 * 
	 * @return boolean:实际连接状态
	 * 
	 */

	public static boolean isAddressAvailable(String remoteAddrStr, int port) {
		String retIP = null;
		boolean isSuccess = false;
		try {
			// An unresolvable host is caught below, and the method then returns false.
			InetAddress remoteAddr = InetAddress
					.getByName(remoteAddrStr);
			Enumeration<NetworkInterface> netInterfaces = NetworkInterface
					.getNetworkInterfaces();
			while (netInterfaces.hasMoreElements()) {// 若本机有多个网卡，则在这里有多项
				NetworkInterface ni = netInterfaces.nextElement();
				Enumeration<InetAddress> localAddrs = ni.getInetAddresses();
				while (localAddrs.hasMoreElements()) {
					InetAddress localAddr = localAddrs.nextElement();
					if (isReachable(localAddr, remoteAddr, port, 500)) {
						retIP = localAddr.getHostAddress();
						isSuccess = true;
						// This break only leaves the address loop; the check below ends the
						// interface loop as well.
						break;
					}
				}
				if (isSuccess) {
					break;
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
			System.out
					.println("Error occurred while listing all the local network addresses.");
		} catch (UnknownHostException e) {
			System.out.println("Ip unknownHost");
			e.printStackTrace();
		}

		if (retIP == null) {
			System.out.println("NULL reachable local IP is found!");
		} else {
			System.out.println("Reachable local IP is found, it is " + retIP);
		}
		return isSuccess;
	}

	private static boolean isReachable(InetAddress localInetAddr,
			InetAddress remoteInetAddr, int port, int timeOutMillis) {

		boolean isReachable = false;
		Socket socket = null;

		try {
			// Binding to port 0 lets the system choose a free port while forcing the connection
			// out through this local address.
			socket = new Socket();

			SocketAddress localSocketAddr = new InetSocketAddress(localInetAddr,
					0);
			socket.bind(localSocketAddr);

			InetSocketAddress endpointSocketAddr = new InetSocketAddress(
					remoteInetAddr, port);
			// Refusal, timeout or a bind failure all throw IOException and leave the result false.
			socket.connect(endpointSocketAddr, timeOutMillis);

			isReachable = true;

		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			// The socket is closed on success too, so the connection serves only as a probe.
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
					System.out
							.println("Error occurred while closing socket..");
				}
			}

		}
		return isReachable;
	}

}
