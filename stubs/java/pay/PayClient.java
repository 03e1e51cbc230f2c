// Stand-in for the Alipay / WeChat Pay client SDKs (a billing service): it keeps what it was handed and always answers unpaid.
package pay;

public class PayClient {

	public static String lastChannel;
	public static String lastSign;

	public static String pay(String channel, String sign) {
		lastChannel = channel;
		lastSign = sign;
		return "未支付";
	}
}
