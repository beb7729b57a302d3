/*
 * STAND-IN: a small working replacement for the sales-cloud REST service, which cannot be had
 * here. It is not the real service: it serves the resources of its own data file
 * (stubs/salescloud-data.json) and computes every answer from them. The tests start it
 * in-process on a free loopback port; `java ... salescloud.StandInService PORT` starts it alone.
 */
package salescloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInService
{
	private static final ObjectMapper JSON = new ObjectMapper();
	private static final Pattern CONDITION = Pattern.compile("(\\w+)(>=|<=|!=|=|>|<)(.*)");
	private static final int DEFAULT_LIMIT = 25;

	private final JsonNode data;
	private final HttpServer server;
	/** The path and query of each request received, in order. */
	public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<String>();

	public StandInService(int port, File dataFile) throws IOException
	{
		data = JSON.readTree(dataFile);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the service on a free loopback port with the data file of stubs/. */
	public static StandInService start() throws IOException
	{
		return new StandInService(0, new File("stubs/salescloud-data.json"));
	}

	public static void main(String[] args) throws IOException
	{
		StandInService service = new StandInService(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
			new File(args.length > 1 ? args[1] : "stubs/salescloud-data.json"));
		System.out.println("Stand-in sales-cloud service on http://localhost:" + service.getPort());
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public String getUser()
	{
		return data.get("user").asText();
	}

	public String getPassword()
	{
		return data.get("password").asText();
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		requests.add(URLDecoder.decode(exchange.getRequestURI().getRawPath() + '?' + exchange.getRequestURI().getRawQuery(),
			StandardCharsets.UTF_8));
		int status = 200;
		JsonNode body;
		try
		{
			body = answer(exchange);
		}
		catch (Failure f)
		{
			status = f.status;
			body = JSON.createObjectNode().put("title", f.getMessage()).put("status", f.status);
		}
		byte[] bytes = JSON.writeValueAsBytes(body);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	private JsonNode answer(HttpExchange exchange)
	{
		String credentials = getUser() + ':' + getPassword();
		String expected = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
		if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization")))
			throw new Failure(401, "Unauthorized");
		String[] path = exchange.getRequestURI().getRawPath().substring(1).split("/");
		if (path.length < 4 || !path[0].equals(data.get("module").asText()) || !path[1].equals("resources")
			|| !contains(data.get("versions"), path[2]))
			throw new Failure(404, "Not Found");
		// The describe answer here holds only each resource's attributes, finders with their
		// attribute entries, and children, far less than the real service's describe returns.
		if (path.length == 4 && path[3].equals("describe"))
			return JSON.createObjectNode().set("Resources", describe(data.get("resources")));
		JsonNode resource = data.get("resources").get(decode(path[3]));
		if (resource == null)
			throw new Failure(404, "No resource " + path[3]);
		JsonNode items = resource.get("items");
		for (int i = 4; i < path.length; i += 3)
		{
			JsonNode parent = find(resource, items, decode(path[i]));
			if (i + 2 >= path.length || !path[i + 1].equals("child") || resource.get("children").get(path[i + 2]) == null)
				throw new Failure(404, "Not Found");
			items = parent.has(path[i + 2]) ? parent.get(path[i + 2]) : JSON.createArrayNode();
			resource = resource.get("children").get(path[i + 2]);
		}
		return collection(resource, items, exchange.getRequestURI().getRawQuery());
	}

	private static boolean contains(JsonNode array, String value)
	{
		for (JsonNode node : array)
			if (node.asText().equals(value))
				return true;
		return false;
	}

	private static String decode(String text)
	{
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	/** The item whose primary key (the PrimaryKey finder's attribute) is key, ignoring case. */
	private static JsonNode find(JsonNode resource, JsonNode items, String key)
	{
		String keyName = finder(resource, "PrimaryKey").get("attributes").get(0).asText();
		for (JsonNode item : items)
			if (item.path(keyName).asText().equalsIgnoreCase(key))
				return item;
		throw new Failure(404, "No item " + key);
	}

	private static JsonNode finder(JsonNode resource, String name)
	{
		for (JsonNode finder : resource.path("finders"))
			if (finder.get("name").asText().equals(name))
				return finder;
		return null;
	}

	private static ObjectNode describe(JsonNode resources)
	{
		ObjectNode described = JSON.createObjectNode();
		for (Iterator<String> names = resources.fieldNames(); names.hasNext();)
		{
			String name = names.next();
			JsonNode resource = resources.get(name);
			ObjectNode entry = described.putObject(name);
			entry.set("attributes", resource.get("attributes"));
			ArrayNode finders = entry.putObject("collection").putArray("finders");
			for (JsonNode finder : resource.path("finders"))
			{
				ArrayNode attributes = finders.addObject().put("name", finder.get("name").asText()).putArray("attributes");
				for (JsonNode attribute : finder.get("attributes"))
					attributes.add(attribute(resource, attribute.asText()));
			}
			if (resource.has("children"))
				entry.set("children", describe(resource.get("children")));
		}
		return described;
	}

	private static JsonNode attribute(JsonNode resource, String name)
	{
		for (JsonNode attribute : resource.get("attributes"))
			if (attribute.get("name").asText().equals(name))
				return attribute;
		throw new Failure(400, "No attribute " + name);
	}

	/** One page of the items that the finder and q conditions select, in orderBy order. */
	private static JsonNode collection(JsonNode resource, JsonNode all, String rawQuery)
	{
		List<JsonNode> items = new ArrayList<JsonNode>();
		all.forEach(items::add);
		int offset = 0;
		int limit = DEFAULT_LIMIT;
		String fields = null;
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&"))
		{
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			switch (name)
			{
				case "offset":
					offset = Integer.parseInt(value);
					break;
				case "limit":
					// A limit of zero or less falls back to 25 and no upper bound applies here,
					// whereas the real service caps limit at 500.
					limit = Integer.parseInt(value) > 0 ? Integer.parseInt(value) : DEFAULT_LIMIT;
					break;
				case "fields":
					fields = value;
					break;
				case "q":
					for (String condition : value.split(";"))
						items.removeIf(condition(resource, condition).negate());
					break;
				case "finder":
					String[] parts = value.split(";", 2);
					JsonNode finder = finder(resource, parts[0]);
					if (finder == null)
						throw new Failure(400, "No finder " + parts[0]);
					for (String bind : parts.length > 1 ? parts[1].split(",") : new String[0])
					{
						if (!contains(finder.get("attributes"), bind.split("=", 2)[0]))
							throw new Failure(400, "Finder " + parts[0] + " has no " + bind);
						items.removeIf(condition(resource, bind).negate());
					}
					break;
				case "orderBy":
					items.sort(order(resource, value));
					break;
				default:
					break;
			}
		}
		ObjectNode answer = JSON.createObjectNode();
		ArrayNode page = answer.putArray("items");
		for (int i = offset; i < Math.min(items.size(), offset + limit); i++)
			page.add(project(resource, items.get(i), fields));
		answer.put("count", page.size()).put("hasMore", offset + page.size() < items.size())
			.put("offset", offset).put("limit", limit);
		return answer;
	}

	private static ObjectNode project(JsonNode resource, JsonNode item, String fields)
	{
		ObjectNode row = JSON.createObjectNode();
		for (JsonNode attribute : resource.get("attributes"))
			row.set(attribute.get("name").asText(), item.path(attribute.get("name").asText()));
		if (fields != null)
		{
			ObjectNode chosen = JSON.createObjectNode();
			for (String field : fields.split(","))
				chosen.set(field, row.get(attribute(resource, field).get("name").asText()));
			return chosen;
		}
		return row;
	}

	/** Attr op value; strings and datetimes compare ignoring case, numbers by value. */
	private static Predicate<JsonNode> condition(JsonNode resource, String text)
	{
		Matcher m = CONDITION.matcher(text);
		if (!m.matches())
			throw new Failure(400, "Bad condition " + text);
		JsonNode attribute = attribute(resource, m.group(1));
		String op = m.group(2);
		return item -> {
			JsonNode value = item.path(m.group(1));
			if (value.isNull() || value.isMissingNode())
				return false;
			int c = compare(attribute, value, m.group(3));
			return op.equals("=") ? c == 0 : op.equals("!=") ? c != 0 : op.equals(">") ? c > 0
				: op.equals(">=") ? c >= 0 : op.equals("<") ? c < 0 : c <= 0;
		};
	}

	private static int compare(JsonNode attribute, JsonNode value, String text)
	{
		String type = attribute.get("type").asText();
		if (!type.equals("integer") && !type.equals("number"))
			return value.asText().compareToIgnoreCase(text);
		try
		{
			return value.decimalValue().compareTo(new BigDecimal(text));
		}
		catch (NumberFormatException e)
		{
			throw new Failure(400, "Bad value " + text);
		}
	}

	/** "A:asc,B:desc"; nulls sort first ascending and last descending. */
	private static Comparator<JsonNode> order(JsonNode resource, String text)
	{
		Comparator<JsonNode> order = (a, b) -> 0;
		for (String key : text.split(","))
		{
			String[] parts = key.split(":");
			JsonNode attribute = attribute(resource, parts[0]);
			Comparator<JsonNode> byKey = (a, b) -> {
				boolean aNull = a.path(parts[0]).isNull() || a.path(parts[0]).isMissingNode();
				boolean bNull = b.path(parts[0]).isNull() || b.path(parts[0]).isMissingNode();
				if (aNull || bNull)
					return aNull == bNull ? 0 : aNull ? -1 : 1;
				return compare(attribute, a.path(parts[0]), b.path(parts[0]).asText());
			};
			order = order.thenComparing(parts.length > 1 && parts[1].equals("desc") ? byKey.reversed() : byKey);
		}
		return order;
	}

	private static final class Failure extends RuntimeException
	{
		private static final long serialVersionUID = 1L;
		final int status;

		Failure(int status, String message)
		{
			super(message);
			this.status = status;
		}
	}
}
