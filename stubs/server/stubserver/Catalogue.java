// Stand-in for the payment server (Notebook API): the catalogue it serves — groups, operators, colours, countries, products.
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Server.tag;
import static stubserver.Server.text;

class Catalogue {

	static final String VERSION = "2024.06.01 00.00.00";
	static final String DATE = "2024-06-01";
	static final String PRODUCT_OPERATOR = "99999";

	static class Fld {
		String id, name, type, minSize, maxSize, mask, dependency;
		String[][] items;

		Fld(String id, String name, String type) {
			this.id = id;
			this.name = name;
			this.type = type;
		}

		Fld size(int min, int max) {
			minSize = Integer.toString(min);
			maxSize = Integer.toString(max);
			return this;
		}

		String show(String value) {
			if (mask == null || value == null)
				return value;
			StringBuilder b = new StringBuilder();
			int i = 0;
			for (char c : mask.toCharArray()) {
				if (c != '*')
					b.append(c);
				else if (i < value.length())
					b.append(value.charAt(i++));
			}
			return b.toString();
		}

		String xml() {
			String in = text("name", name) + text("type", type) + text("required", "true");
			if (mask != null)
				in += tag("mask", null, "mask", mask);
			if (items != null) {
				String its = "";
				for (String[] it : items)
					its += tag("item", text("name", it[1]), "value", it[0]);
				in += tag("enumeration", its);
			}
			if (dependency != null)
				in += text("dependency", dependency);
			return tag("field", in, "id", id, "min_size", minSize, "max_size", maxSize);
		}
	}

	static class Op {
		String id, name, comment, script;
		int min, max;
		List<Fld> fields = new ArrayList<Fld>();

		Op(String id, String name, String comment, int min, int max) {
			this.id = id;
			this.name = name;
			this.comment = comment;
			this.min = min;
			this.max = max;
		}

		Fld field(String id) {
			for (Fld f : fields)
				if (f.id.equals(id))
					return f;
			return null;
		}

		String xml() {
			String fs = "";
			for (Fld f : fields)
				fs += f.xml();
			String in = text("name", name) + text("comment", comment) + text("noNew", "false")
					+ tag("limit", null, "min", Integer.toString(min), "max", Integer.toString(max)) + tag("fields", fs);
			if (script != null)
				in += text("script", script);
			return tag("operator", in, "id", id);
		}

		String groupOp(int sort) {
			return tag("operator", text("name", name) + text("sort", Integer.toString(sort)), "operatorId", id);
		}
	}

	static class Product {
		String id, details, soldTo;
		BigDecimal price;

		Product(String id, String price, String details) {
			this.id = id;
			this.price = new BigDecimal(price);
			this.details = details;
		}
	}

	final Map<String, Op> ops = new LinkedHashMap<String, Op>();
	final Map<String, Product> products = new LinkedHashMap<String, Product>();
	// face values of the card operator: value, name, price
	final String[][] pins = { { "100", "Карта 100 руб.", "100.00" }, { "500", "Карта 500 руб.", "500.00" },
			{ "1000", "Карта 1000 руб.", "1000.00" } };

	Catalogue() {
		Op mts = add(new Op("2", "МТС", "Оплата мобильной связи МТС", 1, 15000));
		mts.fields.add(phone());
		Op beeline = add(new Op("5002", "Билайн", "Оплата мобильной связи Билайн", 1, 15000));
		beeline.fields.add(phone());
		// the third operator of a 19-digit top-up code (ScanResult: digit 7 other than 1 or 2); it is in no group
		Op megafon = add(new Op("10170", "МегаФон", "Оплата мобильной связи МегаФон", 1, 15000));
		megafon.fields.add(phone());
		Op net = add(new Op("20", "Домашний интернет", "Оплата по номеру договора или по логину", 10, 30000));
		Fld type = new Fld("type", "Способ оплаты", "list");
		type.items = new String[][] { { "1", "По номеру договора" }, { "2", "По логину" } };
		Fld contract = new Fld("contract", "Номер договора", "int").size(6, 10);
		contract.dependency = "{type}==\"1\"";
		Fld login = new Fld("login", "Логин", "text").size(3, 20);
		login.dependency = "{type}==\"2\"";
		net.fields.add(type);
		net.fields.add(contract);
		net.fields.add(login);
		Op zhkh = add(new Op("30", "ЖКХ Москва", "Оплата коммунальных услуг, можно по штрих-коду квитанции", 1, 100000));
		zhkh.fields.add(new Fld("account", "Лицевой счёт", "int").size(10, 10));
		zhkh.fields.add(new Fld("period", "Период (ММГГГГ)", "int").size(6, 6));
		zhkh.script = "var p=value.split(\";\");if(p.length==3)opfields=[[\"account\",p[0]],[\"period\",p[1]],[\"sum\",p[2]]];";
		Op card = add(new Op("40", "Игровая карта", "Покупка PIN-кода игровой карты", 100, 5000));
		card.fields.add(new Fld("CARD", "Номинал карты", "list"));
		// shop purchases (QR codes, basket) are paid to this operator; it is in no group
		Op goods = add(new Op(PRODUCT_OPERATOR, "Покупка товара", "Покупка товара по коду", 1, 1000000));
		goods.fields.add(new Fld("100", "Товар", "int"));

		addProduct(new Product("123456", "500.00", "Футболка; Размер M; Цвет синий"));
		addProduct(new Product("234567", "250.00", "Кружка; Объём 300 мл; Белая"));
		Product sold = addProduct(new Product("345678", "700.00", "Книга; Война и мир; Твёрдый переплёт"));
		sold.soldTo = "9000000099";
		addProduct(new Product("456789", "1500.00", "Наушники; Беспроводные; Чёрные"));
		addProduct(new Product("567890", "300.00", "Зонт; Складной; Красный"));
	}

	private static Fld phone() {
		Fld f = new Fld("phone", "Номер телефона", "int").size(10, 10);
		f.mask = "(***) ***-**-**";
		return f;
	}

	private Op add(Op op) {
		ops.put(op.id, op);
		return op;
	}

	private Product addProduct(Product p) {
		products.put(p.id, p);
		return p;
	}

	String groups() {
		String sub = tag("group", ops.get("5002").groupOp(1), "name", "Другие операторы", "groupId", "11", "type", "child");
		return tag("groups",
				tag("group", ops.get("2").groupOp(1) + sub, "name", "Мобильная связь", "groupId", "1", "type", "root", "sort", "1")
				+ tag("group", ops.get("20").groupOp(1), "name", "Интернет и ТВ", "groupId", "2", "type", "root", "sort", "2")
				+ tag("group", ops.get("30").groupOp(1), "name", "Коммунальные платежи", "groupId", "3", "type", "root", "sort", "3")
				+ tag("group", ops.get("40").groupOp(1), "name", "Игры и карты оплаты", "groupId", "4", "type", "root", "sort", "4"));
	}

	String barCodes() {
		return tag("barCodes", ops.get("30").groupOp(1), "name", "Оплата по штрих-коду", "groupId", "9", "type", "root");
	}

	String dictionary() {
		String list = "";
		int sort = 1;
		for (Op op : ops.values())
			list += op.groupOp(sort++);
		return tag("dictionary", tag("list", list));
	}

	String updateList() {
		String list = "";
		for (Op op : ops.values())
			list += tag("operator", null, "id", op.id);
		return tag("updateOperatorsList", list);
	}

	String operators() {
		String list = "";
		for (Op op : ops.values())
			list += op.xml();
		return tag("operators", list, "size", Integer.toString(ops.size()));
	}

	String operatorPINs(String operatorId) {
		String items = "";
		for (String[] p : pins)
			items += tag("item", text("name", p[1]) + text("price", p[2]), "value", p[0]);
		return tag("operatorPINs", items, "operatorId", operatorId);
	}

	String colors() {
		String list = "";
		for (String rgb : new String[] { "FFFFFF", "F1A397", "EDC9F8", "C5C9F7", "F0E89E", "F2C397", "C2FFAF", "C4ECF0", "DFD7C9" })
			list += tag("colour", null, "rgb", rgb);
		return tag("colors", list);
	}

	String countries() {
		return tag("countries", tag("country", null, "code", "RU", "name", "Россия") + tag("country", null, "code", "UA", "name", "Украина")
				+ tag("country", null, "code", "BY", "name", "Беларусь") + tag("country", null, "code", "KZ", "name", "Казахстан"));
	}
}
