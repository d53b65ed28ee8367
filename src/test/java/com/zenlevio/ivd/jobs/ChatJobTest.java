/*
 * Runs chat flows through JobTest steps, switching accounts with the LOGOUT steps and login. It
 * checks the messaging side through the messages ImService records and through StubServer's HTTP
 * endpoints. In the main flow, one account sends a quick consultation, the receiving account
 * replies, and the first account sees the reply in its message list.
 */
package com.zenlevio.ivd.jobs;

import static org.junit.Assert.assertTrue;

import com.zenlevio.ivd.phone.JobTest;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.ImService;
import stub.server.StubServer;

/** A quick consultation with customer service, answered from the service account; the inquiry list. */
public class ChatJobTest extends JobTest {

	private static final String[] LOGOUT = { "tap main_tab_my", "tap my_btn_set", "tap set_logout", "wait" };

	@Test
	public void quickConsultationIsAnsweredByTheService() throws Exception {
		login("13800000001");
		String chat = steps("tap main_tab_home", "tap home_page_chat", "wait", "type chatting_content_et 你好，我想咨询预约流程",
				"tap chatting_send_btn", "wait");
		assertTrue(chat, chat.contains("top_title TextView \"快捷问诊  : 小美\""));
		assertTrue(chat, chat.contains("chatting_system_tv TextView \"客服暂时不在线，您可以先留言\""));
		assertTrue(chat, chat.contains("chatting_read_tv TextView \"已发送\""));
		steps("back");
		steps(LOGOUT);
		login("13800000003");
		// wait 2000 gives the pending message time to arrive before the message tab and its first
		// conversation are opened.
		String asked = steps("wait 2000", "tap main_tab_message", "item conversation_list 0", "type chatting_content_et 您好，请问有什么可以帮您？",
				"tap chatting_send_btn", "wait");
		assertTrue(asked, asked.contains("top_title TextView \"张三\""));
		assertTrue(asked, asked.contains("chatting_content_tv TextView \"你好，我想咨询预约流程\""));
		steps("back");
		steps(LOGOUT);
		login("13800000001");
		String answered = steps("wait 2000", "tap main_tab_message");
		assertTrue(answered, answered.contains("conversation_item_text TextView \"您好，请问有什么可以帮您？\""));
	}

	@Test
	public void emptyTextIsNotSent() throws Exception {
		login("13800000001");
		steps("tap main_tab_home", "tap home_page_chat", "wait", "tap chatting_send_btn", "wait");
		// Tapping send with an empty box must not reach the messaging service at all.
		assertTrue(ImService.getMessages().toString(), ImService.getMessages().isEmpty());
	}

	@Test
	public void onlineServiceGreets() throws Exception {
		// The service account logged in on its own phone.
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + StubServer.configuredPort() + "/im/login").openConnection();
		// setDoOutput makes this a POST. The body names p-service with a token issued for it, and
		// reading the response is what makes the request complete before the app opens the chat.
		c.setDoOutput(true);
		c.getOutputStream().write(("{\"userId\":\"p-service\",\"token\":\"" + ImService.issueToken("p-service") + "\"}").getBytes("UTF-8"));
		c.getInputStream().close();
		login("13800000001");
		String chat = steps("tap main_tab_home", "tap home_page_chat", "wait");
		assertTrue(chat, chat.contains("chatting_service_desc TextView") && chat.contains("小美为你服务\""));
	}

	@Test
	public void inquiryListShowsTheExpertsNewestFirstAndOpensTheChat() throws Exception {
		login("13800000001");
		String list = steps("tap my_Inquiry_view", "wait");
		// The first expert's name must appear, and before the second one's, so the newest inquiry
		// is listed first and row 1 is the second expert.
		assertTrue(list, list.indexOf("inquiry_item_name TextView \"李明\"") > 0
				&& list.indexOf("inquiry_item_name TextView \"李明\"") < list.indexOf("inquiry_item_name TextView \"王芳\""));
		String chat = steps("item inquiry_list_lv 1", "wait");
		assertTrue(chat, chat.contains("top_title TextView \"图文问诊 : 王芳\""));
	}

	@Test
	public void registrationPageChatSendsTheExpertCard() throws Exception {
		InputStream in = new URL("http://localhost:" + StubServer.configuredPort() + "/mrm/guahao/hospital.html").openStream();
		// The \A delimiter makes Scanner return the whole page as one token; the regex takes the
		// first data-expert attribute.
		Matcher m = Pattern.compile("data-expert=\"([^\"]*)\"").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		in.close();
		assertTrue(m.find());
		// &amp; is undone last, so an escaped &amp;quot; becomes &quot; and not a quote.
		String expert = m.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
		login("13800000001");
		// The js step hands the expert JSON to chat as the page would, and the first recorded
		// message must carry that JSON after the msgType:Expert// prefix.
		String chat = steps("tap main_tab_home", "tap home_page_remote_clinics", "wait", "js chat " + expert, "wait");
		assertTrue(chat, chat.contains("top_title TextView \"图文问诊 : 李明\""));
		assertTrue(chat, chat.contains("chatting_expert_organ TextView \"北京示范医院/内科/心血管内科\""));
		assertTrue(ImService.getMessages().get(0).get("userData").toString().startsWith("msgType:Expert//{\"id\":\"p-expert1\""));
	}
}
