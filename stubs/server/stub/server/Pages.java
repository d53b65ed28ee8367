/* Stand-in for the backend's web side: the pages the app's WebViews load (wallet, registration
   portal, reports, course rooms, news), the images they show and the file download URL. */
package stub.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import static stub.server.Store.idOf;
import static stub.server.Store.str;

class Pages {

	// Runs f once the jsbridge is in the page.
	private static final String READY = "<script>function ready(f){if(window.WebViewJavascriptBridge){f();}"
			+ "else{document.addEventListener('WebViewJavascriptBridgeReady',f,false);}}</script>";

	static StubServer.Reply serve(Store s, HttpExchange ex, String path, Map<String, String> q, String base) {
		String me = cookie(ex, "personId");
		switch (path) {
		case "/app!session":
			ex.getResponseHeaders().add("Set-Cookie", "personId=" + q.get("personId") + "; Path=/");
			return html("会话", "<p>已登录</p>");
		case "/app!report":
			return report(s, q.get("conId"), q.get("expertId"), me);
		case "/app!originalReport":
			JsonObject r = report(s, q.get("conId"), q.get("expertId"));
			byte[] original = r == null ? null : s.file(str(r, "_original"));
			return new StubServer.Reply(original == null ? new byte[0] : original, "image/png");
		case "/app!courseBannerImg":
			return png(s.file("banner.png"));
		case "/app!classRoomBackImg":
			return png(s.file("classroom.png"));
		case "/app!courseImg":
			return s.find("courses", q.get("id")) == null ? null : png(s.file("course.png"));
		case "/app!slideImg":
			JsonObject slide = s.find("slides", q.get("id"));
			return slide == null ? null : png(s.file(str(slide, "_image")));
		case "/app!news":
			slide = s.find("slides", q.get("id"));
			return slide == null ? null : html(str(slide, "caption"), "<h3>" + esc(str(slide, "caption")) + "</h3><p>" + esc(str(slide, "text")) + "</p>");
		case "/app!live":
		case "/app!replay":
			return course(s, q.get("id"), path.endsWith("live"));
		case "/app!room":
			for (JsonObject c : s.list("consultations")) {
				if (q.get("key") != null && q.get("key").equals(str(c, "code"))) {
					return html("会诊室", "<h3>会诊室 " + esc(str(c, "code")) + "</h3><p>" + esc(str(c, "primaryDiagnosis")) + "</p>");
				}
			}
			return null;
		case "/app!dicom":
			StringBuilder b = new StringBuilder("<h3>DICOM 影像</h3>");
			for (JsonObject f : Backend.files(s, q.get("id"), null, Boolean.TRUE)) {
				b.append("<p><a href=\"").append(base).append("/file/downloadPhone.json?id=").append(esc(str(f, "id"))).append("&s=dicom\">")
						.append(esc(str(f, "fileName"))).append("</a></p>");
			}
			return html("DICOM", q.get("id") == null ? "<p>无权查看</p>" : b.toString());
		case "/file/downloadPhone.json":
			byte[] bytes = s.blobs.get(q.get("id"));
			return bytes == null ? null : new StubServer.Reply(bytes, "application/octet-stream");
		case "/mrm/wallet/wallet-details.html":
			return html("我的钱包", "<h3>我的钱包</h3><div id=\"list\">加载中...</div>" + READY + "<script>"
					+ "function load(){window.WebViewJavascriptBridge.callHandler('getMyWalletDetails','',function(resp){"
					+ "var el=document.getElementById('list');if(!resp){el.innerHTML='暂无明细';return;}"
					+ "var deals=JSON.parse(resp)||[],h='',total=0;for(var i=0;i<deals.length;i++){var d=deals[i];"
					+ "total+=parseFloat(d.amount)||0;h+='<p>'+(d.dealDate||'')+' '+(d.dealType=='income'?'收入':'提现')+' ￥'+(d.amount||0)+'</p>';}"
					+ "el.innerHTML='<p>合计：￥'+total+'</p>'+(h||'暂无明细');});}"
					+ "ready(function(){window.WebViewJavascriptBridge.registerHandler('refresh',function(){load();});load();});</script>");
		case "/mrm/guahao/hospital.html":
		case "/pages/User/userIndex.html":
			return portal(s, me);
		case "/pages/Expect/ExpertIndex.html":
			return expertPortal(s, me);
		default:
			return null;
		}
	}

	private static JsonObject report(Store s, String conId, String expertId) {
		for (JsonObject r : s.list("reports")) {
			if (conId != null && conId.equals(str(r, "_con")) && (expertId == null || expertId.equals(str(r, "_expert")))) {
				return r;
			}
		}
		return null;
	}

	// The electronic report, for the patient, the proposer or the expert of the session only.
	private static StubServer.Reply report(Store s, String conId, String expertId, String me) {
		JsonObject r = report(s, conId, expertId);
		JsonObject con = s.find("consultations", conId);
		if (me == null || con == null || !(me.equals(idOf(con, "patient")) || me.equals(idOf(con, "proposer")) || me.equals(expertId))) {
			return html("会诊报告", "<p>请先登录</p>");
		}
		if (r == null) {
			return html("会诊报告", "<p>专家尚未出具报告</p>");
		}
		JsonObject ec = r.getAsJsonObject("consultation");
		return html("会诊报告", "<h3>远程会诊报告 " + esc(str(r, "code")) + "</h3>"
				+ "<p>就诊人：" + esc(str(con.getAsJsonObject("patient"), "name")) + "</p>"
				+ "<p>专家：" + esc(str(ec.getAsJsonObject("expert"), "name")) + "</p>"
				+ "<p>诊断：" + esc(str(r, "diagnosis")) + "</p>"
				+ "<p>意见：" + esc(str(r, "opinion")) + "</p>"
				+ "<p>结论：" + esc(str(r, "conclusion")) + "</p>"
				+ "<p>" + esc(str(r, "writeTime")) + "</p>");
	}

	private static StubServer.Reply course(Store s, String id, boolean live) {
		JsonObject c = s.find("courses", id);
		if (c == null) {
			return null;
		}
		return html(str(c, "theme"), "<h3>" + esc(str(c, "theme")) + "</h3><p>主讲：" + esc(str(c.getAsJsonObject("expert"), "name"))
				+ "</p><p>" + (live ? "直播中" : "回放") + "，开始于 " + esc(str(c, "beginDate")) + "</p>");
	}

	// Registration portal: pick a doctor and a time; the app's submitBespeak handler books it.
	private static StubServer.Reply portal(Store s, String me) {
		StringBuilder b = new StringBuilder("<h3>预约挂号</h3><p id=\"city\"></p><p>医生：<select id=\"doc\">");
		for (JsonObject p : s.list("persons")) {
			if ("Expert".equals(str(p, "_type"))) {
				JsonObject organ = p.getAsJsonObject("organ");
				b.append("<option value=\"").append(esc(str(organ, "id"))).append('|').append(esc(str(p, "id"))).append('|')
						.append(esc(str(p, "fee")))
						.append("\" data-expert=\"").append(esc(Store.out(p).toString()))
						.append("\">").append(esc(str(p, "name"))).append(" - ").append(esc(str(organ, "routeName")))
						.append(" ￥").append(esc(str(p, "fee"))).append("</option>");
			}
		}
		b.append("</select></p><p>日期：<input id=\"day\" type=\"date\"></p>")
				.append("<p>时段：<select id=\"half\"><option value=\"上午 08:00-12:00\">上午</option><option value=\"下午 13:30-17:00\">下午</option></select></p>")
				.append("<p>就诊人：<input id=\"pid\" value=\"").append(esc(me == null ? "" : me)).append("\"></p>")
				.append("<button onclick=\"book()\">提交预约</button> <button onclick=\"chat()\">咨询医生</button><p id=\"msg\"></p>")
				.append(READY).append("<script>")
				.append("function v(id){return document.getElementById(id).value;}")
				.append("function book(){var d=v('doc').split('|');var data={deptId:d[0],doctId:d[1],regFee:d[2],patientId:v('pid'),")
				.append("time:v('day')+' '+v('half'),type:'专家号',visitType:'outpatient',payType:'online'};")
				.append("window.WebViewJavascriptBridge.callHandler('submitBespeak',JSON.stringify(data),function(resp){")
				.append("document.getElementById('msg').innerText=resp;});}")
				.append("function chat(){window.WebViewJavascriptBridge.callHandler('chat',document.getElementById('doc').selectedOptions[0].getAttribute('data-expert'),function(resp){});}")
				.append("ready(function(){var B=window.WebViewJavascriptBridge;")
				.append("B.registerHandler('CloseTopPage',function(){B.callHandler('close','',function(resp){});});")
				.append("B.registerHandler('BackFromPay_App',function(){location.reload();});")
				.append("B.registerHandler('selectPatientComplete',function(data){try{document.getElementById('pid').value=JSON.parse(data).id;}")
				.append("catch(e){document.getElementById('pid').value=data;}});")
				.append("B.callHandler('getLocation','',function(city){document.getElementById('city').innerText='当前城市：'+city;});});</script>");
		return html("预约挂号", b.toString());
	}

	// The expert's side of the portal: the registrations made with the expert of the session.
	private static StubServer.Reply expertPortal(Store s, String me) {
		StringBuilder b = new StringBuilder("<h3>我的挂号患者</h3>");
		for (JsonObject k : s.list("bespeaks")) {
			if (me != null && me.equals(idOf(k, "expert"))) {
				b.append("<p>").append(esc(str(k, "verDate"))).append(' ').append(esc(str(k, "clinicDuration"))).append(' ')
						.append(esc(str(k.getAsJsonObject("patient"), "name"))).append("</p>");
			}
		}
		b.append(READY).append("<script>ready(function(){var B=window.WebViewJavascriptBridge;")
				.append("B.registerHandler('CloseTopPage',function(){B.callHandler('close','',function(resp){});});});</script>");
		return html("专家挂号", b.toString());
	}

	private static String cookie(HttpExchange ex, String name) {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String line : cookies) {
				for (String c : line.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals(name) && !kv[1].isEmpty() && !"null".equals(kv[1])) {
						return kv[1];
					}
				}
			}
		}
		return null;
	}

	private static StubServer.Reply html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
		return new StubServer.Reply(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
	}

	private static StubServer.Reply png(byte[] b) {
		return b == null ? null : new StubServer.Reply(b, "image/png");
	}

	private static String esc(String v) {
		return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
