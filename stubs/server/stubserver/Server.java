// Stand-in for the payment server: the Notebook API SOAP service and its error/feedback service, in memory, over HTTPS on 8443.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Server {

	public static final int PORT = 8443;
	private static final String NS = "http://www.vallavik.com/NBAPI";
	private static final String ERROR_NS = "http://www.payments.example/ErrorNBAPI";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String[] PERSONAL = { "lastName", "firstName", "middleName", "country", "email", "inn",
			"dateOfIssue", "departmentName", "address", "passSeria", "passNumber", "useInMT" };

	private static volatile Server running;

	private static class User {
		String phone, pin, payPass, session;
		BigDecimal balance;
		Map<String, String> personal = new LinkedHashMap<String, String>();
		List<Rec> records = new ArrayList<Rec>();
		List<Pay> history = new ArrayList<Pay>();
		Set<String> basket = new LinkedHashSet<String>();
	}

	private static class Rec {
		String id, operatorId, name, colorCode;
		Map<String, String> fields;
	}

	private static class Pay {
		String id, operatorId, number, name, operatorName, description;
		LocalDateTime time;
		BigDecimal amount, decommissioned, before, after;
		Map<String, String> fields;
	}

	private final Catalogue cat = new Catalogue();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final List<Map<String, String>> errorReports = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	private boolean feedbackFails;
	private final Random random = new SecureRandom();
	private int nextRecord = 101, nextPayment = 1, nextSession = 1;
	private String lastHost;

	private Server() {
		User u = user("9000000000", "1234", "1111", "0.00", "Иванов", "Иван", "Иванович", "ivanov@example.com");
		Pay t = new Pay(); // a top-up of the account: no operator
		t.amount = new BigDecimal("1101.00");
		t.time = LocalDateTime.of(2023, 12, 20, 10, 0, 0);
		t.before = u.balance;
		u.balance = u.balance.add(t.amount);
		t.after = u.balance;
		u.history.add(t);
		Rec r = new Rec();
		r.id = Integer.toString(nextRecord++);
		r.operatorId = "2";
		r.name = "Мама";
		r.colorCode = "1";
		r.fields = new LinkedHashMap<String, String>();
		r.fields.put("phone", "9161234567");
		u.records.add(r);
		Pay p = payment(u, "2", "9161234567", new BigDecimal("100.00"), new BigDecimal("1.00"), r.fields);
		p.time = LocalDateTime.of(2024, 1, 15, 12, 0, 0);
		user("9000000001", "4321", "2222", "1000.00", "Петров", "Пётр", "Петрович", "petrov@example.com");
	}

	private User user(String phone, String pin, String payPass, String balance, String last, String first, String middle, String email) {
		User u = new User();
		u.phone = phone;
		u.pin = pin;
		u.payPass = payPass;
		u.balance = new BigDecimal(balance);
		for (String a : PERSONAL)
			u.personal.put(a, "");
		u.personal.put("lastName", last);
		u.personal.put("firstName", first);
		u.personal.put("middleName", middle);
		u.personal.put("country", "RU");
		u.personal.put("email", email);
		u.personal.put("useInMT", "false");
		users.put(phone, u);
		return u;
	}

	/** Starts the server once per JVM and returns it. */
	public static synchronized Server start() throws Exception {
		if (running == null) {
			Server s = new Server();
			char[] pass = "notebook".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("notebook.keystore", "stubs/server/notebook.p12"))) {
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
			http.setHttpsConfigurator(new HttpsConfigurator(ssl));
			http.createContext("/", ex -> running.handle(ex));
			http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			http.start();
			System.out.println("Stand-in payment server on https://127.0.0.1:" + PORT);
			running = s;
		}
		return running;
	}

	/** Starts the server if needed and gives it the state it has at start (users, records, history as above). */
	public static synchronized Server restart() throws Exception {
		start();
		running = new Server();
		return running;
	}

	public static void main(String[] args) throws Exception {
		start();
		Thread.currentThread().join();
	}

	// accessors for the tests

	public synchronized String lastPin(String phone) {
		return users.containsKey(phone) ? users.get(phone).pin : null;
	}

	public synchronized String lastPaymentPassword(String phone) {
		return users.containsKey(phone) ? users.get(phone).payPass : null;
	}

	public synchronized String balance(String phone) {
		return users.containsKey(phone) ? money(users.get(phone).balance) : null;
	}

	public synchronized void addToBasket(String phone, String productId) {
		users.get(phone).basket.add(productId);
	}

	/** The Host header of the last request: the address the app sent it to. */
	public synchronized String lastHost() {
		return lastHost;
	}

	/** The user's saved payments in order, each as "id name operatorId colorCode {fields}". */
	public synchronized List<String> savedPayments(String phone) {
		List<String> list = new ArrayList<String>();
		for (Rec r : users.get(phone).records)
			list.add(r.id + " " + r.name + " " + r.operatorId + " " + r.colorCode + " " + r.fields);
		return list;
	}

	/** Saves a payment for the user as another device would (any operator id, no fields). */
	public synchronized void savePayment(String phone, String operatorId, String name) {
		Rec r = new Rec();
		r.id = Integer.toString(nextRecord++);
		r.operatorId = operatorId;
		r.name = name;
		r.colorCode = "0";
		r.fields = new LinkedHashMap<String, String>();
		users.get(phone).records.add(r);
	}

	/** Buys the product for the user as another device would: a shop purchase (operator 99999) in the history. */
	public synchronized void buy(String phone, String productId) {
		Catalogue.Product product = cat.products.get(productId);
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("100", productId);
		Pay p = payment(users.get(phone), Catalogue.PRODUCT_OPERATOR, productId, product.price, BigDecimal.ZERO.setScale(2), fields);
		product.soldTo = phone;
		p.operatorName = "Покупка товара";
		p.name = p.operatorName;
		p.description = product.details;
	}

	/** The product ids in the user's basket, in the order added. */
	public synchronized List<String> basket(String phone) {
		return new ArrayList<String>(users.get(phone).basket);
	}

	public synchronized void expireSessions() {
		for (User u : users.values())
			u.session = null;
	}

	public synchronized List<Map<String, String>> errorReports() {
		return new ArrayList<Map<String, String>>(errorReports);
	}

	public synchronized List<Map<String, String>> feedback() {
		return new ArrayList<Map<String, String>>(feedback);
	}

	public synchronized Map<String, String> personalData(String phone) {
		return users.containsKey(phone) ? new LinkedHashMap<String, String>(users.get(phone).personal) : null;
	}

	/** While set, the feedback service answers every review with an error and keeps none. */
	public synchronized void feedbackFails(boolean fails) {
		feedbackFails = fails;
	}

	// HTTP

	private void handle(HttpExchange ex) {
		try {
			byte[] in = ex.getRequestBody().readAllBytes();
			String body;
			synchronized (this) {
				lastHost = ex.getRequestHeaders().getFirst("Host");
				body = answer(ex.getRequestURI().getPath(), in);
			}
			byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
					+ body + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			ex.getResponseHeaders().set("Connection", "close");
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	private String answer(String path, byte[] in) {
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(in));
		} catch (Exception e) {
			return path.contains("ErrorNBAPI") ? tag("ErrorResp", text("error", "Bad request"), "xmlns", ERROR_NS)
					: response(error(10, "BAD REQUEST", "Некорректный запрос"));
		}
		if (path.contains("ErrorNBAPI"))
			return errorService(path, doc);
		String resp;
		try {
			resp = api(doc.getDocumentElement());
		} catch (RuntimeException e) {
			e.printStackTrace();
			resp = error(10, "BAD REQUEST", "Некорректный запрос");
		}
		return response(resp);
	}

	private static String response(String content) {
		return tag("VallavikResponse", content, "xmlns", NS);
	}

	private String errorService(String path, Document doc) {
		NodeList feedbackReq = doc.getElementsByTagNameNS("*", "FeedbackReq");
		boolean isFeedback = feedbackReq.getLength() > 0;
		// reviews go to .../Feedback, crash reports to .../ErrorOccured
		if (isFeedback != path.endsWith("/Feedback"))
			return tag(isFeedback ? "FeedbackResp" : "ErrorResp", text("error", "Wrong service"), "xmlns", ERROR_NS);
		NodeList req = isFeedback ? feedbackReq : doc.getElementsByTagNameNS("*", "ErrorReq");
		Map<String, String> values = new LinkedHashMap<String, String>();
		if (req.getLength() > 0)
			for (Element c : children((Element) req.item(req.getLength() - 1)))
				values.put(c.getLocalName(), c.getTextContent());
		if (isFeedback && feedbackFails)
			return tag("FeedbackResp", text("error", "SERVICE UNAVAILABLE"), "xmlns", ERROR_NS);
		if (isFeedback) {
			feedback.add(values);
			System.out.println("Feedback: " + values);
			return tag("FeedbackResp", tag("succes", "OK", "status", "ok"), "xmlns", ERROR_NS);
		}
		errorReports.add(values);
		System.out.println("Error report: " + values.get("error"));
		return tag("ErrorResp", text("success", "OK"), "xmlns", ERROR_NS);
	}

	// Notebook API

	private String api(Element root) {
		Element fn = first(root, "function");
		if (fn == null || children(fn).isEmpty())
			return error(10, "BAD REQUEST", "Нет функции в запросе");
		String fname = fn.getAttribute("name");
		Element op = children(fn).get(0);
		if (!op.getLocalName().equals("otherFunctions")) {
			switch (op.getLocalName()) {
			case "login":
				return login(op);
			case "newUser":
			case "sendNewPIN":
				return newUser(op);
			}
			return error(99, "UNKNOWN FUNCTION", "Функция не поддерживается: " + fname);
		}
		String session = op.getAttribute("session");
		if (children(op).isEmpty())
			return error(10, "BAD REQUEST", "Нет функции в запросе");
		op = children(op).get(0);
		String name = op.getLocalName().toLowerCase();
		if (name.equals("updatesession"))
			return updateSession(op);
		User u = null;
		for (User c : users.values())
			if (c.session != null && c.session.equals(session))
				u = c;
		if (u == null)
			return error(9, "SESSION EXPIRED", "Сессия недействительна");
		switch (name) {
		case "updatedata":
			return "<success/>" + tag("updateData", records(u, null) + cat.groups() + cat.dictionary() + cat.barCodes()
					+ cat.updateList() + personalData(u) + cat.countries() + cat.colors(), "version", Catalogue.VERSION, "date", Catalogue.DATE);
		case "updateoperators":
			return "<success/>" + cat.operators();
		case "getrecord":
			return "<success/>" + records(u, op);
		case "newrecord":
		case "editrecord":
			return saveRecord(u, op, name.equals("newrecord"));
		case "deleterecord":
			for (Rec r : u.records)
				if (r.id.equals(val(op, "recordId"))) {
					u.records.remove(r);
					return "<success/>";
				}
			return error(7, "RECORD NOT FOUND", "Запись не найдена");
		case "editpersonaldata":
			for (String a : PERSONAL)
				if (op.hasAttribute(a))
					u.personal.put(a, op.getAttribute(a));
			return "<success/>";
		case "sendnewpaymentpassword":
			u.payPass = code();
			System.out.println("Payment password for " + u.phone + ": " + u.payPass);
			return "<success/>";
		case "getoperatorpins":
			if (!cat.ops.containsKey(val(op, "operatorId")))
				return error(4, "OPERATOR NOT FOUND", "Оператор не найден");
			return "<success/>" + cat.operatorPINs(val(op, "operatorId"));
		case "checkpayment":
			return checkPayment(op);
		case "pay":
			return pay(u, op);
		case "getpaymenthistory":
			return "<success/>" + history(u, op);
		case "getqrinfo":
			Catalogue.Product p = cat.products.get(val(op, "productId"));
			if (p == null) // the app reads an answer without details as "product not found"
				return "<success/>" + tag("getQrInfoResp", null, "productId", val(op, "productId"));
			return "<success/>" + product("getQrInfoResp", u, p, null);
		case "wishlist":
			return wishlist(u, op);
		}
		return error(99, "UNKNOWN FUNCTION", "Функция не поддерживается: " + fname);
	}

	private String login(Element op) {
		User u = users.get(op.getAttribute("phoneNumber"));
		String refused = openSession(u, op);
		return refused != null ? refused : tag("login", null, "session", u.session, "balance", money(u.balance)) + wishlistXml(u);
	}

	private String updateSession(Element op) {
		User u = users.get(op.getAttribute("phoneNumber"));
		String refused = openSession(u, op);
		return refused != null ? refused : tag("success", text("session", u.session) + text("balance", money(u.balance)))
				+ tag("login", null, "session", u.session, "balance", money(u.balance));
	}

	/** Checks the phone number and PIN and opens a new session; the error if they are refused. */
	private String openSession(User u, Element op) {
		if (u == null)
			return error(2, "USER NOT FOUND", "Пользователь не зарегистрирован");
		if (!u.pin.equals(op.getAttribute("PIN")))
			return error(1, "WRONG PIN", "Неверный PIN");
		u.session = "S" + (nextSession++) + "-" + Integer.toHexString(random.nextInt());
		return null;
	}

	private String newUser(Element op) {
		String phone = op.getAttribute("phoneNumber");
		if (!phone.matches("[0-9]{10}"))
			return error(10, "BAD PHONE NUMBER", "Неверный номер телефона");
		User u = users.get(phone);
		if (u == null) {
			u = user(phone, code(), code(), "0.00", "", "", "", "");
			u.personal.put("country", "");
			System.out.println("New user " + phone + ": payment password " + u.payPass);
		} else {
			u.pin = code();
		}
		System.out.println("PIN for " + phone + ": " + u.pin);
		return "<success/>";
	}

	private String records(User u, Element req) {
		String list = "";
		int pos = 0;
		for (Rec r : u.records) {
			Catalogue.Op op = cat.ops.get(r.operatorId);
			String fs = "";
			for (Map.Entry<String, String> f : r.fields.entrySet()) {
				Catalogue.Fld fd = op == null ? null : op.field(f.getKey());
				String shown = fd == null ? f.getValue() : fd.show(f.getValue());
				fs += tag("field", text("name", fd == null ? f.getKey() : fd.name) + text("value", f.getValue()) + text("showValue", shown),
						"id", f.getKey());
			}
			list += tag("record", text("name", r.name) + text("operatorName", op == null ? null : op.name)
					+ text("colorCode", r.colorCode) + tag("fields", fs), "recordId", r.id, "operatorId", r.operatorId,
					"position", Integer.toString(pos++));
		}
		String deleted = "";
		if (req != null)
			for (Element h : descendants(req, "hashEndElement")) {
				String id = val(h, "id");
				boolean kept = id == null;
				for (Rec r : u.records)
					kept |= r.id.equals(id);
				if (!kept)
					deleted += tag("delete", null, "id", id);
			}
		if (!deleted.isEmpty())
			list += tag("deleteRecords", deleted);
		return tag("records", list);
	}

	private String saveRecord(User u, Element op, boolean isNew) {
		Rec r = null;
		if (isNew) {
			r = new Rec();
			r.id = Integer.toString(nextRecord++);
		} else {
			for (Rec c : u.records)
				if (c.id.equals(val(op, "recordId")))
					r = c;
			if (r == null)
				return error(7, "RECORD NOT FOUND", "Запись не найдена");
		}
		String operatorId = val(op, "operatorId");
		if (!cat.ops.containsKey(operatorId))
			return error(4, "OPERATOR NOT FOUND", "Оператор не найден");
		r.operatorId = operatorId;
		r.name = val(op, "name");
		r.colorCode = val(op, "colorCode");
		r.fields = fields(op);
		if (isNew)
			u.records.add(r);
		return tag("success", (isNew ? text("message", r.id) : "") + text("balance", money(u.balance)));
	}

	private static BigDecimal commission(String operatorId, BigDecimal amount) {
		if (Catalogue.PRODUCT_OPERATOR.equals(operatorId))
			return BigDecimal.ZERO.setScale(2);
		return amount.multiply(new BigDecimal("0.01")).setScale(2, RoundingMode.HALF_UP);
	}

	private String checkPayment(Element op) {
		BigDecimal amount = amount(op);
		if (amount == null)
			return error(10, "BAD AMOUNT", "Неверная сумма");
		return "<success/>" + tag("checkPaymentResponse", null, "comission", money(commission(val(op, "operatorId"), amount)));
	}

	private String pay(User u, Element op) {
		String operatorId = val(op, "operatorId");
		Map<String, String> fields = fields(op);
		BigDecimal amount = amount(op);
		if (!u.payPass.equals(val(op, "paymentPassword")))
			return error(3, "WRONG PAYMENT PASSWORD", "Неверный платёжный пароль");
		Catalogue.Product product = null;
		if (Catalogue.PRODUCT_OPERATOR.equals(operatorId)) {
			product = cat.products.get(fields.get("100"));
			if (product == null)
				return error(60, "PRODUCT NOT FOUND", "Товар не найден");
			if (product.soldTo != null)
				return error(61, "PRODUCT SOLD", "Товар уже продан");
			amount = product.price;
		} else {
			Catalogue.Op o = cat.ops.get(operatorId);
			if (o == null)
				return error(4, "OPERATOR NOT FOUND", "Оператор не найден");
			if (amount == null || amount.compareTo(BigDecimal.valueOf(o.min)) < 0 || amount.compareTo(BigDecimal.valueOf(o.max)) > 0)
				return error(5, "AMOUNT OUT OF LIMITS", "Сумма должна быть от " + o.min + " до " + o.max);
		}
		BigDecimal commission = commission(operatorId, amount);
		BigDecimal total = amount.add(commission);
		if (u.balance.compareTo(total) < 0)
			return error(6, "NOT ENOUGH MONEY", "Недостаточно средств на счёте");
		Pay p = payment(u, operatorId, product != null ? product.id : first(fields), amount, commission, fields);
		if (product != null) {
			product.soldTo = u.phone;
			u.basket.remove(product.id);
			p.operatorName = "Покупка товара";
			p.name = p.operatorName;
			p.description = product.details;
		}
		return tag("success", text("message", p.id) + text("balance", money(u.balance)));
	}

	private Pay payment(User u, String operatorId, String number, BigDecimal amount, BigDecimal commission, Map<String, String> fields) {
		Pay p = new Pay();
		p.id = "P" + (nextPayment++);
		p.operatorId = operatorId;
		p.number = number == null ? "" : number;
		p.amount = amount;
		p.decommissioned = amount.add(commission);
		p.time = LocalDateTime.now().withNano(0);
		p.before = u.balance;
		u.balance = u.balance.subtract(p.decommissioned);
		p.after = u.balance;
		Catalogue.Op op = cat.ops.get(operatorId);
		p.operatorName = op == null ? operatorId : op.name;
		p.name = p.operatorName;
		p.description = op == null ? "" : op.comment;
		p.fields = fields;
		u.history.add(p);
		return p;
	}

	private String history(User u, Element op) {
		LocalDateTime from = date(val(op, "startDate"), false), till = date(val(op, "endDate"), true);
		String list = "";
		BigDecimal start = null, end = u.balance;
		for (Pay p : u.history) {
			if (from != null && p.time.isBefore(from) || till != null && p.time.isAfter(till))
				continue;
			if (start == null)
				start = p.before;
			end = p.after;
			if (p.operatorId == null) {
				list += tag("topup", null, "amount", money(p.amount), "time", p.time.format(TIME));
				continue;
			}
			Catalogue.Op o = cat.ops.get(p.operatorId);
			String fs = "";
			for (Map.Entry<String, String> f : p.fields.entrySet()) {
				Catalogue.Fld fd = o == null ? null : o.field(f.getKey());
				fs += tag("field", text("name", fd == null ? (p.operatorId.equals(Catalogue.PRODUCT_OPERATOR) ? "Товар" : f.getKey()) : fd.name)
						+ text("value", f.getValue()) + text("showValue", fd == null ? f.getValue() : fd.show(f.getValue())), "id", f.getKey());
			}
			list += tag("payment", text("name", p.name) + text("operatorName", p.operatorName) + text("description", p.description)
					+ tag("fields", fs), "paymentId", p.id, "number", p.number, "decommisioned", money(p.decommissioned),
					"time", p.time.format(TIME), "operatorId", p.operatorId, "balance", money(p.after), "status", "Проведён",
					"amount", money(p.amount));
		}
		return tag("payments", list, "balanceStart", money(start == null ? u.balance : start), "balanceEnd", money(end));
	}

	private static LocalDateTime date(String s, boolean endOfDay) {
		if (s == null || s.trim().isEmpty())
			return null;
		s = s.trim();
		for (String f : new String[] { "yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy HH:mm:ss", "yyyy.MM.dd HH.mm.ss" })
			try {
				return LocalDateTime.parse(s, DateTimeFormatter.ofPattern(f));
			} catch (Exception e) {
			}
		for (String f : new String[] { "yyyy-MM-dd", "dd.MM.yyyy", "yyyy.MM.dd", "dd-MM-yyyy", "dd/MM/yyyy" })
			try {
				LocalDate d = LocalDate.parse(s, DateTimeFormatter.ofPattern(f));
				return endOfDay ? d.atTime(23, 59, 59) : d.atStartOfDay();
			} catch (Exception e) {
			}
		return null;
	}

	private String wishlist(User u, Element op) {
		List<Element> ch = children(op);
		String action = ch.isEmpty() ? "get" : ch.get(0).getLocalName();
		List<String> ids = new ArrayList<String>();
		if (!ch.isEmpty())
			for (Element p : descendants(ch.get(0), "product"))
				ids.add(p.getAttribute("productId"));
		switch (action) {
		case "add":
			String added = "", bad = "", cannot = "";
			for (String id : ids) {
				Catalogue.Product p = cat.products.get(id);
				if (p == null)
					bad += tag("badProductId", null, "productId", id);
				else if (p.soldTo != null)
					cannot += product("canNotAdd", u, p, "Товар уже продан");
				else if (u.basket.contains(id))
					cannot += product("canNotAdd", u, p, "Товар уже в корзине");
				else {
					u.basket.add(id);
					added += product("added", u, p, null);
				}
			}
			return "<success/>" + tag("addToWishlistResp", added + bad + cannot + wishlistXml(u));
		case "remove":
			String removed = "", absent = "";
			for (String id : ids)
				if (u.basket.remove(id))
					removed += tag("successfullyRemoved", null, "productId", id);
				else
					absent += tag("notInYourWishlist", null, "productId", id);
			return "<success/>" + tag("removeFormWishList", removed + absent + wishlistXml(u));
		case "clear":
			u.basket.clear();
			return "<success/>" + wishlistXml(u);
		case "check":
			if (ids.isEmpty())
				ids.addAll(u.basket);
			String cannotBuy = "", available = "";
			BigDecimal sum = BigDecimal.ZERO;
			for (String id : ids) {
				Catalogue.Product p = cat.products.get(id);
				if (p == null)
					cannotBuy += tag("canNotBuy", text("reason", "Товар не найден"), "productId", id);
				else if (p.soldTo != null)
					cannotBuy += product("canNotBuy", u, p, "Товар уже продан");
				else {
					sum = sum.add(p.price);
					available += product("product", u, p, null);
				}
			}
			// the app pays for the wishlist given here ("available for purchase"): only the checked products that can be bought
			return "<success/>" + tag("checkWishlist", cannotBuy + tag("wishlist", available, "sum", money(sum),
					"balanceAfter", money(u.balance.subtract(sum))), "sum", money(sum));
		}
		return "<success/>" + wishlistXml(u);
	}

	private String wishlistXml(User u) {
		String list = "";
		BigDecimal sum = BigDecimal.ZERO;
		for (String id : u.basket) {
			Catalogue.Product p = cat.products.get(id);
			if (p.soldTo == null)
				sum = sum.add(p.price);
			list += product("product", u, p, null);
		}
		return tag("wishlist", list, "sum", money(sum), "balanceAfter", money(u.balance.subtract(sum)));
	}

	private String product(String name, User u, Catalogue.Product p, String reason) {
		String status = p.soldTo != null ? (p.soldTo.equals(u.phone) ? "SOLD_FOR_YOU" : "SOLD")
				: u.basket.contains(p.id) ? "WISHLIST_FOR_YOU" : "FOR_SALE";
		return tag(name, text("details", p.details) + (reason == null ? "" : text("reason", reason)), "productId", p.id,
				"price", money(p.price), "status", status);
	}

	private String personalData(User u) {
		List<String> attrs = new ArrayList<String>();
		for (Map.Entry<String, String> e : u.personal.entrySet()) {
			attrs.add(e.getKey());
			attrs.add(e.getValue());
		}
		return tag("personalData", null, attrs.toArray(new String[0]));
	}

	// request helpers

	private static List<Element> children(Element e) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				list.add((Element) n);
		return list;
	}

	private static List<Element> descendants(Element e, String localName) {
		List<Element> list = new ArrayList<Element>();
		NodeList nl = e.getElementsByTagNameNS("*", localName);
		for (int i = 0; i < nl.getLength(); i++)
			list.add((Element) nl.item(i));
		return list;
	}

	private static Element first(Element e, String localName) {
		List<Element> list = descendants(e, localName);
		return list.isEmpty() ? null : list.get(0);
	}

	private static String first(Map<String, String> fields) {
		for (String v : fields.values())
			if (v != null && !v.isEmpty())
				return v;
		return null;
	}

	/** A value given as an attribute or as a descendant element's text. */
	private static String val(Element e, String name) {
		if (e.hasAttribute(name))
			return e.getAttribute(name);
		Element c = first(e, name);
		return c == null ? null : c.getTextContent();
	}

	private static Map<String, String> fields(Element op) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		Element fs = first(op, "fields");
		if (fs != null)
			for (Element f : children(fs)) {
				String v = val(f, "value");
				map.put(val(f, "id"), v != null ? v : f.getTextContent());
			}
		return map;
	}

	private static BigDecimal amount(Element op) {
		try {
			return new BigDecimal(val(op, "value").trim().replace(',', '.')).setScale(2, RoundingMode.HALF_UP);
		} catch (Exception e) {
			return null;
		}
	}

	private String code() {
		return String.format("%04d", random.nextInt(10000));
	}

	private static String money(BigDecimal b) {
		return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	// reply helpers: compact XML, no whitespace between tags

	static String error(int code, String name, String details) {
		return tag("error", null, "code", Integer.toString(code), "name", name, "details", details);
	}

	/** Element with raw content (null: empty element); attributes as name, value pairs, null values left out. */
	static String tag(String name, String content, String... attrs) {
		StringBuilder b = new StringBuilder("<").append(name);
		for (int i = 0; i < attrs.length; i += 2)
			if (attrs[i + 1] != null)
				b.append(' ').append(attrs[i]).append("=\"").append(escape(attrs[i + 1]).replace("\"", "&quot;")).append('"');
		if (content == null)
			return b.append("/>").toString();
		return b.append('>').append(content).append("</").append(name).append('>').toString();
	}

	/** Element with text content; nothing when the text is null or empty (an empty element would give no text anyway). */
	static String text(String name, String text, String... attrs) {
		return text == null || text.isEmpty() ? "" : tag(name, escape(text), attrs);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
