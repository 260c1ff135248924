package com.seldanix.tools;

import android.content.Context;

import com.seldanix.payment.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the pay server's GET requests on the base address R.string.recharge_server.
 */
public class UrlComposer {

	/**
	 * Path names are appended straight after this address, so the configured address has to end
	 * with '/'.
	 */
	private String mServer;

	private UrlComposer(Context context)
	{
		mServer = context.getString(R.string.recharge_server);
	}

	public static UrlComposer getInstance(Context context)
	{
		return new UrlComposer(context);
	}

	private String compose(String path, String... names_and_values)
	{
		StringBuilder url = new StringBuilder(mServer).append(path);
		// Arguments come as name, value pairs. An odd count throws ArrayIndexOutOfBoundsException
		// at the last name.
		for (int i = 0; i < names_and_values.length; i += 2)
		{
			// Only values are encoded and names are written as given. For example,
			// compose("balance", "consumerid", "a b") gives <server>balance?consumerid=a+b.
			url.append(i == 0 ? '?' : '&').append(names_and_values[i]).append('=').append(encode(names_and_values[i + 1]));
		}
		return url.toString();
	}

	private static String encode(String value)
	{
		try
		{
			// A null value becomes an empty parameter, such as "consumerid=".
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return value;
		}
	}

	public String composeQueryConsumeIdUrl(String userId, String clientId, String clientSecret)
	{
		return compose("consumerid", "userid", userId, "clientid", clientId, "clientsecret", clientSecret);
	}

	public String composeQueryTokenUrl(String consumeId, String clientId, String clientSecret)
	{
		return compose("paytoken", "consumerid", consumeId, "clientid", clientId, "clientsecret", clientSecret);
	}

	public String composeQueryTokenDirectUrl(String consumeId, String clientId, String clientSecret, int cnyAmount, String goodsDesc)
	{
		// The amount goes as its decimal string, so 100 becomes cnyamount=100, and the goods text
		// goes as gooddesc.
		return compose("paytoken", "consumerid", consumeId, "clientid", clientId, "clientsecret", clientSecret,
				"cnyamount", String.valueOf(cnyAmount), "gooddesc", goodsDesc);
	}

	public String composeCheckRechargeResultUrl(String consumeId, String payToken)
	{
		return compose("status", "consumerid", consumeId, "paytoken", payToken);
	}

	public String composeQueryConfirmUrl(String consumeId, String payToken, String merchantId, String clientSecret)
	{
		return compose("confirm", "consumerid", consumeId, "paytoken", payToken, "merchantid", merchantId, "clientsecret", clientSecret);
	}

	public String composeQueryBalanceUrl(String consumeId)
	{
		return compose("balance", "consumerid", consumeId);
	}
}
