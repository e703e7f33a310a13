/*
 * Turns raw JSON response strings from the server into result beans, with one static parser per
 * kind of response and no state shared between calls. Each parser takes the same path: it reads
 * code, sets success only when code equals ResultBean.CODE_SUCCESS, then on success fills the
 * bean's content or list from data, and otherwise copies msg. Any JSON error, including a missing
 * required key, is caught and forces success to false. The stack trace is printed only when
 * HFApplication.isInTestMode is set, and the bean created at the start is returned in every case.
 * Money is formatted to two-decimal strings in some parsers and kept as raw doubles in others.
 */
package com.dorridex.hnfm.finance.net;

import com.dorridex.hnfm.finance.HFApplication;
import com.dorridex.hnfm.finance.bean.BalanceBean;
import com.dorridex.hnfm.finance.bean.LoginBean;
import com.dorridex.hnfm.finance.bean.MessageListBean;
import com.dorridex.hnfm.finance.bean.MonthStatBean;
import com.dorridex.hnfm.finance.bean.MonthStatDetailBean;
import com.dorridex.hnfm.finance.bean.ResultBean;
import com.dorridex.hnfm.finance.bean.TaxRecordContentBean;
import com.dorridex.hnfm.finance.bean.TaxRecordListBean;
import com.dorridex.hnfm.finance.bean.TransTypeListBean;
import com.dorridex.hnfm.finance.bean.UpdateBean;
import com.dorridex.hnfm.finance.model.HFArea;
import com.dorridex.hnfm.finance.model.HFBalance;
import com.dorridex.hnfm.finance.model.HFDateStatItem;
import com.dorridex.hnfm.finance.model.HFEnterRank;
import com.dorridex.hnfm.finance.model.HFMessage;
import com.dorridex.hnfm.finance.model.HFMonthStatItem;
import com.dorridex.hnfm.finance.model.HFTaxRecord;
import com.dorridex.hnfm.finance.model.HFTradeRare;
import com.dorridex.hnfm.finance.model.HFTransType;
import com.dorridex.hnfm.finance.model.HFUpdate;
import com.dorridex.hnfm.finance.model.HFUser;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 响应解析
 * 
 */
public class Response
{

	/**
	 * 响应解析。返回{@link ResultBean}
	 * 
	 * @param response 响应结果
	 * @return
	 */
	public static ResultBean parseResult(String response)
	{
		// Reads only code and msg, so it fits any reply whose data is not needed.
		ResultBean bean = new ResultBean();
		try
		{
			JSONObject jsonObj = new JSONObject(response);
			bean.code = jsonObj.getString("code");
			// Only CODE_SUCCESS counts as success. Any other code means msg must be
			// present; if it is missing, the parse fails and success stays false.
			bean.success = ResultBean.CODE_SUCCESS.equals(bean.code);
			if (!bean.success)
			{
				bean.msg = jsonObj.getString("msg");
			}
		}
		catch (Exception e)
		{
			// Reached when the string is not a JSON object, when code is missing, or when a
			// failing reply lacks msg. Code may already hold the server value here, so success,
			// not code, is the outcome to test.
			bean.success = false;
			if (HFApplication.isInTestMode)
				e.printStackTrace();
		}
		return bean;
	}

	/**
	 * 登录响应解析。返回{@link LoginBean}
	 * 
	 * @param response
	 * @return
	 */
	public static LoginBean parseLogin(String response)
	{
		LoginBean bean = new LoginBean();

		try
		{
			JSONObject jsonObj = new JSONObject(response);
			bean.code = jsonObj.getString("code");
			bean.success = ResultBean.CODE_SUCCESS.equals(bean.code);
			if (bean.success)
			{
				// Data is required on success; if it is absent, getJSONObject throws and the whole
				// login is reported as failed with no user.
				JSONObject data = jsonObj.getJSONObject("data");
				HFUser user = new HFUser();
				// UserId is read only when the key exists, so a reply without it still logs in,
				// with user.id left unset.
				if (data.has("userId"))
					user.id = data.getString("userId");
				// Sessionid, dname and utype have no guard: if any of them is missing, the parse
				// fails even though code was success.
				user.sessionId = data.getString("sessionid");
				// isNull is true both for an absent key and for an explicit JSON null, so uname
				// and countryname tolerate either.
				if (!data.isNull("uname"))
					user.uName = data.getString("uname");
				user.dName = data.getString("dname");
				if (!data.isNull("countryname"))
					user.countryName = data.getString("countryname");
				user.uType = data.getInt("utype");
				// When ctylist is absent or null, the loop is skipped and user.areaList is not
				// assigned. Each entry must carry both COUNTYID and COUNTYNAME, or one bad entry
				// fails the whole login.
				if (data.has("ctylist")&&!data.isNull("ctylist"))
				{
					JSONArray ctylist = data.getJSONArray("ctylist");

					ArrayList<HFArea> areaList = new ArrayList<HFArea>();

					for (int i = 0; i < ctylist.length(); i++)
					{
						JSONObject ctyObj = ctylist.getJSONObject(i);
						HFArea area = new HFArea();
						area.id = ctyObj.getString("COUNTYID");
						area.name = ctyObj.getString("COUNTYNAME");
						areaList.add(area);
					}
					user.areaList = areaList;
				}
				// The user is attached only after every field has parsed, so a failed parse never
				// leaves a partial user in content.
				bean.content = user;
			}
			else
			{
				bean.msg = jsonObj.getString("msg");
			}
		}
		catch (Exception e)
		{
			bean.success = false;
			if (HFApplication.isInTestMode)
				e.printStackTrace();
		}

		return bean;
	}

	/**
	 * 余额信息响应解析。返回{@link BalanceBean}
	 * 
	 * @param response 响应结果
	 * @return
	 */
	public static BalanceBean parseBalance(String response)
	{
		BalanceBean bean = new BalanceBean();

		try
		{
			JSONObject jsonObj = new JSONObject(response);
			bean.code = jsonObj.getString("code");
			bean.success = ResultBean.CODE_SUCCESS.equals(bean.code);
			if (bean.success)
			{
				HFBalance balance = new HFBalance();
				// The 0.00 pattern gives exactly two decimals and no grouping; for example 1234.5
				// becomes 1234.50 and 7 becomes 7.00. The decimal separator follows the default
				// locale.
				DecimalFormat format = new DecimalFormat("0.00");
				JSONObject data = jsonObj.getJSONObject("data");
				// DATE, INCOME and BALANCE are required. OUTCOME alone may be absent or null, in
				// which case balance.outcome keeps its initial value.
				balance.date = data.getString("DATE");
				balance.income = format.format(data.getDouble("INCOME"));
				if (!data.isNull("OUTCOME"))
					balance.outcome = format.format(data.getDouble("OUTCOME"));

				balance.balance = format.format(data.getDouble("BALANCE"));
				bean.content = balance;
			}
			else
			{
				bean.msg = jsonObj.getString("msg");
			}

		}
		catch (Exception e)
		{
			bean.success = false;
			if (HFApplication.isInTestMode)
				e.printStackTrace();
		}

		return bean;
	}

	/**
	 * 缴税记录列表响应解析。返回{@link TaxRecordListBean}
	 * 
	 * @param response 响应结果
	 * @return
	 */
	public static TaxRecordListBean parseTaxRecordList(String response)
	{
		TaxRecordListBean bean = new TaxRecordListBean();

		try
		{
			JSONObject jsonObj = new JSONObject(response);
			bean.code = jsonObj.getString("code");
			bean.success = ResultBean.CODE_SUCCESS.equals(bean.code);
			if (bean.success)
			{
				// Count and notcheckcount sit at the top level beside data, not inside it, and
				// both are required.
				bean.count = jsonObj.getInt("count");
				bean.noCheckCount = jsonObj.getInt("notcheckcount");
				JSONArray data = jsonObj.getJSONArray("data");
				DecimalFormat format = new DecimalFormat("0.00");
				ArrayList<HFTaxRecord> list = new ArrayList<HFTaxRecord>();
				// A record missing any unguarded key (ID, NAME, TYPE, EVENTTIME, MONEY, SIGN,
				// DATATYPE, DEAL_STATE, CHECK_STATE) aborts the whole list, so bean.list stays
				// unset rather than holding the records parsed so far.
				for (int i = 0; i < data.length(); i++)
				{
					JSONObject obj = data.getJSONObject(i);
					HFTaxRecord record = new HFTaxRecord();
					record.id = obj.getString("ID");
					record.companyName = obj.getString("NAME");
					// An empty NAME is replaced by the placeholder 无, so the company name is never
					// blank.
					if (record.companyName.length() == 0)
						record.companyName = "无";
					record.payType = obj.getString("TYPE");
					record.payTime = obj.getString("EVENTTIME");
					record.money = format.format(obj.getDouble("MONEY"));
					record.sign = obj.getString("SIGN");
					if (obj.has("COUNTRYID") && !obj.isNull("COUNTRYID"))
						record.area.id = obj.getString("COUNTRYID");
					if (obj.has("CTYNAME")&&!obj.isNull("CTYNAME"))
						record.area.name = obj.getString("CTYNAME");
					if (obj.has("NUM")) record.num = obj.getString("NUM");
					record.dataType = obj.getString("DATATYPE");
					// DEAL_STATE 0 maps to isInStatus true, and any other value, such as 1 or 2,
					// maps to false. CHECK_STATE is copied as the raw integer.
					record.isInStatus = obj.getInt("DEAL_STATE") == 0;
					record.checkState = obj.getInt("CHECK_STATE");
					if (obj.has("FUND_TIME") && !obj.isNull("FUND_TIME"))
						record.fundTime = obj.getString("FUND_TIME");
					list.add(record);
				}
				bean.list = list;
			}
			else
			{
				bean.msg = jsonObj.getString("msg");
			}

		}
		catch (Exception e)
		{
			bean.success = false;
			if (HFApplication.isInTestMode)
				e.printStackTrace();
		}

		return bean;
	}

	/**
	 * 缴税记录详细信息响应解析。返回{@link TaxRecordContentBean}
	 * 
	 * @param response 响应结果
	 * @return
	 */
	public static TaxRecordContentBean parseTaxRecordContent(String response)
	{
		TaxRecordContentBean bean = new TaxRecordContentBean();

		try
		{
			JSONObject jsonObj = new JSONObject(response);
			bean.code = jsonObj.getString("code");
			bean.success = ResultBean.CODE_SUCCESS.equals(bean.code);
			if (bean.success)
			{
				HFTaxRecord record = new HFTaxRecord();
				JSONObject data = jsonObj.getJSONObject("data");
				DecimalFormat format = new DecimalFormat("0.00");
				// Unlike the list parser, this one takes the time from DATE rather than EVENTTIME
				// and also requires TO_NAME, TO_ACNT, NUM and SMONEY. CHECK_STATE is optional
				// here.
				record.companyName = data.getString("NAME");
				if (record.companyName.length() == 0)
					record.companyName = "无";
				record.money = format.format(data.getDouble("MONEY"));
				if (data.has("CTYNAME") && !data.isNull("CTYNAME"))
					record.area.name = data.getString("CTYNAME");
				record.payTime = data.getString("DATE");
				record.toName = data.getString("TO_NAME");
				record.toAcnt = data.getString("TO_ACNT");
				record.payType = data.getString("TYPE");
				record.num = data.getString("NUM");
				// SMONEY is kept as the server string and is not run through the 0.00 format
				// applied to MONEY.
				record.sMoney = data.getString("SMONEY");
				if (data.has("FUND_TIME") && !data.isNull("FUND_TIME"))
					record.fundTime = data.getString("FUND_TIME");
				if (data.has("CHECK_TIME") && !data.isNull("CHECK_TIME"))
					record.checkTime = data.getString("CHECK_TIME");
				if (data.has("CHECK_STATE") && !data.isNull("CHECK_STATE"))
					record.checkState = data.getInt("CHECK_STATE");
				if (data.has("CHECKUSERNAME")) record.checkUserName = data.getString("CHECKUSERNAME");

				bean.content = record;
			}
			else
			{
				bean.msg = jsonObj.getString("msg");
			}
		}
		catch (Exception e)
		{
			bean.success = false;
			if (HFApplication.isInTestMode)
				e.printStackTrace();
		}

		return bean;
	}

	/**
	 * 自然月统计响应解析。返回{@link MonthStatBean}
	 * 
	 * @param response 响应结果
	 * @return
	 */
	public static MonthStatBean parseMonthStat(String response)
	{
		MonthStatBean bean = new MonthStatBean();

		try
		{
			JSONObject jsonObj = new JSONObject(response);
			bean.code = jsonObj.getString("code");
			bean.success = ResultBean.CODE_SUCCESS.equals(bean.code);

			if (bean.success)
			{
				JSONArray data = jsonObj.getJSONArray("data");
				DecimalFormat format = new DecimalFormat("0.00");
				ArrayList<HFMonthStatItem> list = new ArrayList<HFMonthStatItem>();
				for (int i = 0; i < data.length(); i++)
				{
					JSONObject obj = data.getJSONObject(i);
					HFMonthStatItem item = new HFMonthStatItem();
					// INMONEY, OUTMONEY and TIME are stored as raw numbers with no formatting, so
					// the values keep full double precision.
					item.income = obj.getDouble("INMONEY");
					item.outcome = obj.getDouble("OUTMONEY");
					item.time = obj.getInt("TIME");

					list.add(item);
				}
				bean.list = list;
			}
			else
			{
				bean.msg = jsonObj.getString("msg");
			}

		}
		catch (Exception e)
		{
			bean.success = false;
			if (HFApplication.isInTestMode)
				e.printStackTrace();
		}

		return bean;
	}

	/**
	 * 统计详情响应解析。返回{@link MonthStatDetailBean}
	 * 
	 * @param response 响应结果
	 * @return
	 */
	public static MonthStatDetailBean parseMonthStatDetail(String response)
	{
		MonthStatDetailBean bean = new MonthStatDetailBean();

		try
		{
			JSONObject jsonObj = new JSONObject(response);
			bean.code = jsonObj.getString("code");
			bean.success = ResultBean.CODE_SUCCESS.equals(bean.code);
			if (bean.success)
			{
				// Data must hold all three arrays: DAT_STAT, TRADE_RARE and ENTER_RANK. Each list
				// is assigned to the bean as soon as it is built, so if a later array fails, the
				// earlier lists stay set while success is false.
				JSONObject data = jsonObj.getJSONObject("data");
				JSONArray datStatArray = data.getJSONArray("DAT_STAT");

				ArrayList<HFDateStatItem> datStatList = new ArrayList<HFDateStatItem>();
				for (int i = 0; i < datStatArray.length(); i++)
				{
					JSONObject obj = datStatArray.getJSONObject(i);
					HFDateStatItem item = new HFDateStatItem();
					item.date = obj.getString("TIME");
					item.money = obj.getDouble("MONEY");
					datStatList.add(item);
				}

				bean.datStatList = datStatList;

				JSONArray tradeRareArray = data.getJSONArray("TRADE_RARE");

				ArrayList<HFTradeRare> tradeRareList = new ArrayList<HFTradeRare>();
				// Sum totals every TRADE_RARE amount, so each item's share can be computed in a
				// second pass once the total is known.
				double sum = 0;
				for (int i = 0; i < tradeRareArray.length(); i++)
				{
					JSONObject obj = tradeRareArray.getJSONObject(i);
					HFTradeRare item = new HFTradeRare();
					item.money = obj.getDouble("MONEY");
					sum += item.money;
					item.type = obj.getString("TYPE");
					tradeRareList.add(item);
				}
				// The 0.0% pattern multiplies by 100 and keeps one decimal. For example, amounts
				// 30 and 10 give a sum of 40, so the rates are 30/40 = 0.75, shown as 75.0%, and
				// 10/40 = 0.25, shown as 25.0%.
				if (sum > 0)
				{
					DecimalFormat format = new DecimalFormat("0.0%");
					for (int i = 0; i < tradeRareList.size(); i++)
					{
						HFTradeRare item = tradeRareList.get(i);
						item.rate = format.format(item.money / sum);
						if (HFApplication.isInTestMode) System.out.println("统计："
							+ item.money + ",类型：" + item.type + ",比例：" + item.rate);
					}
				}
				else
				{
					// A zero total would divide by zero (0/0 is NaN), so each item gets the fixed
					// text 0% instead. A negative total also takes this branch.
					for (int i = 0; i < tradeRareList.size(); i++)
					{
						tradeRareList.get(i).rate = "0%";
					}
				}

				bean.tradeRareList = tradeRareList;

				JSONArray enterRankArray = data.getJSONArray("ENTER_RANK");
				ArrayList<HFEnterRank> enterRankList = new ArrayList<HFEnterRank>();
				for (int i = 0; i < enterRankArray.length(); i++)
				{
					JSONObject obj = enterRankArray.getJSONObject(i);
					HFEnterRank item = new HFEnterRank();
					item.money = obj.getDouble("MONEY");
					item.name = obj.getString("NAME");
					enterRankList.add(item);
				}

				bean.enterRankList = enterRankList;
			}
			else
			{
				bean.msg = jsonObj.getString("msg");
			}

		}
		catch (Exception e)
		{
			bean.success = false;
			if (HFApplication.isInTestMode)
				e.printStackTrace();
		}

		return bean;
	}

	/**
	 * 用户消息列表解析。返回{@link MessageListBean}
	 * 
	 * @param response 响应结果
	 * @return
	 */
	public static MessageListBean parseMessageList(String response)
	{
		MessageListBean bean = new MessageListBean();

		try
		{
			JSONObject jsonObj = new JSONObject(response);
			bean.code = jsonObj.getString("code");
			bean.success = ResultBean.CODE_SUCCESS.equals(bean.code);
			if (bean.success)
			{
				// Count is read from the top level beside data and is required.
				bean.count = jsonObj.getInt("count");
				JSONArray data = jsonObj.getJSONArray("data");
				ArrayList<HFMessage> list = new ArrayList<HFMessage>();
				for (int i = 0; i < data.length(); i++)
				{
					JSONObject obj = data.getJSONObject(i);
					HFMessage message = new HFMessage();
					message.id = obj.getString("id");
					message.content = obj.getString("msgInfo");
					message.readType = obj.getInt("readType");
					// CreateTime is read as a long, so values beyond int range are kept whole.
					message.time = obj.getLong("createTime");
					list.add(message);
				}
				bean.list = list;
			}
			else
			{
				bean.msg = jsonObj.getString("msg");
			}
		}
		catch (Exception e)
		{
			bean.success = false;
			if (HFApplication.isInTestMode)
				e.printStackTrace();
		}

		return bean;
	}

	/**
	 * 交易类型列表响应解析。返回{@link TransTypeListBean}
	 * 
	 * @param response 响应结果
	 * @return
	 */
	public static TransTypeListBean parseTransTypeList(String response)
	{
		TransTypeListBean bean = new TransTypeListBean();

		try
		{
			JSONObject jsonObj = new JSONObject(response);
			bean.code = jsonObj.getString("code");
			bean.success = ResultBean.CODE_SUCCESS.equals(bean.code);
			if (bean.success)
			{
				JSONArray data = jsonObj.getJSONArray("data");
				ArrayList<HFTransType> list = new ArrayList<HFTransType>();
				for (int i = 0; i < data.length(); i++)
				{
					JSONObject obj = data.getJSONObject(i);
					HFTransType transType = new HFTransType();
					// Each entry pairs a TYPE with a VALUE, both required strings, and the list
					// keeps the order of the server array.
					transType.type = obj.getString("TYPE");
					transType.value = obj.getString("VALUE");
					list.add(transType);
				}
				bean.list = list;
			}
			else
			{
				bean.msg = jsonObj.getString("msg");
			}

		}
		catch (Exception e)
		{
			bean.success = false;
			if (HFApplication.isInTestMode)
				e.printStackTrace();
		}

		return bean;
	}

	/**
	 * 应用更新响应解析
	 * 
	 * @param response
	 * @return
	 */
	public static UpdateBean parseUpdate(String response)
	{
		UpdateBean bean = new UpdateBean();

		try
		{
			JSONObject jsonObj = new JSONObject(response);
			bean.code = jsonObj.getString("code");
			bean.success = ResultBean.CODE_SUCCESS.equals(bean.code);

			if (bean.success)
			{
				JSONObject data = jsonObj.getJSONObject("data");
				HFUpdate update = new HFUpdate();
				update.url = data.getString("url");
				// Version uses optString, so it is the only field in this reply whose absence does
				// not fail the parse.
				update.version = data.optString("version");
				// Example: content *a*b becomes *a, a line break, then *b, while x*a becomes x, a
				// line break, then *a. The leading asterisk is set aside first so the text does
				// not start with a blank line. In the replacement string, \\* yields a literal
				// asterisk.
				update.content = data.getString("content");

				// 除开头外，每个"*"条目另起一行
				if (update.content.startsWith("*"))
					update.content = "*" + update.content.substring(1).replaceAll("\\*", "\r\n\\*");
				else
					update.content = update.content.replaceAll("\\*", "\r\n\\*");

				// Update and fupdate are required integers. If either is missing, the parse fails
				// after content has been rewritten, but nothing is attached because bean.content
				// is set last.
				update.update = data.getInt("update");
				update.fupdate = data.getInt("fupdate");
				bean.content = update;
			}
			else
			{
				bean.msg = jsonObj.getString("msg");
			}

		}
		catch (Exception e)
		{
			// Here a parse error also clears code to an empty string.
			bean.code = "";
			bean.success = false;
			if (HFApplication.isInTestMode)
				e.printStackTrace();
		}

		return bean;
	}
}
