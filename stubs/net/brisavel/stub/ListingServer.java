/*
 * Stands in for the listing service the app's forms call (SessionData.getUrl() + "Xxx.aspx",
 * "vt/images/NAME") and for YouTube's direct video upload (POST upload/youtube/v3/videos). A JDK
 * HTTP server on 127.0.0.1, port chosen at start, state in memory seeded from
 * stubs/listing-seed.json; answers are computed from that state and the request. The agent is
 * found by decrypting AgentID with each agent's key; no match, empty answer. Licence and billing
 * stay stand-ins: ActivationIOS always refuses, SPGetSubscription reports the stored past expiry,
 * SpNewSubFrmApp and _bkdrruncc.aspx refuse unless a test calls setBillingPaid(true).
 */
package net.brisavel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class ListingServer {
	public static final String SEED = "stubs/listing-seed.json";
	private static final String SERVICE_DATE = "yyyy-MM-dd'T'HH:mm:ss", DISPLAY_DATE = "MM/dd/yyyy";
	private static final String[] AGENT_KEYS = ("a.ID,Nm,Addrs,City,St,Zip,Ph,Ph2,Eml,lender,PhotoLink,OfficeDir,"
			+ "FranchisePic,Franchise,OfficeID,OfficeName,PhotoTrans,Active,tmplts,Subscription,Expires,TextCodes,"
			+ "AssignedPh,s.ID,Type,Amount,Desc,timedur").split(",");
	private static final String[] LISTING_KEYS = ("Address,listprice,Lot,AgentId,AgentName,Bath,Bed,COE,Cdt,City,DOM,"
			+ "Imgs,L.ID,ListAgent,ListAgentCell,ListAgentEmail,ListAgentLic,ListDate,ListingId,ListingOffice,ListingTyp,"
			+ "Lockbox,Occupant,OrgPrice,PrevPrice,SellAgent,SellAgentCell,SellAgentEmail,SellAgentLic,SellOffice,ShowInst,"
			+ "ShowPH,SqFt,St,T.ID,TxtCode,Videos,YrBlt,Zip,agentCell,lat,lng,status,PhForCode,mlsnumber,Pth,errs").split(",");

	/** One request as received: the call's name (e.g. "ActivationIOS") and its parameters. */
	public record Call(String name, Map<String, String> params) {}

	/** A video received through the YouTube upload call. */
	public record Video(String id, String title, String description, byte[] bytes) {}

	private record Part(String name, String filename, byte[] data) {}

	/** The picture served for seeded names: a small solid-grey PNG. */
	private static final byte[] PICTURE = Base64.decodeBase64(
			"iVBORw0KGgoAAAANSUhEUgAAABAAAAAMCAIAAADkharWAAAAFUlEQVR42mOYsGQHSYhhVMOoBuwIAMMVcRBi6B/VAAAAAElFTkSuQmCC");

	private final HttpServer server;
	private final ExecutorService pool;
	private final List<JsonObject> agents = new ArrayList<>(), offices = new ArrayList<>(), franchises = new ArrayList<>(),
			templates = new ArrayList<>(), phoneCodes = new ArrayList<>(), listings = new ArrayList<>(),
			inquiries = new ArrayList<>(), options = new ArrayList<>(), promos = new ArrayList<>(),
			reservations = new ArrayList<>();
	private final List<String> freeNumbers = new ArrayList<>();
	private final Map<String, byte[]> uploads = new LinkedHashMap<>();
	private final Set<String> pictures = new HashSet<>();
	private final List<Video> videos = new ArrayList<>();
	private final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
	private boolean billingPaid;
	private int seq = 9000;

	public static ListingServer start() throws IOException {
		return start(Paths.get(SEED));
	}

	public static ListingServer start(Path seed) throws IOException {
		return new ListingServer(seed);
	}

	public static void main(String[] args) throws Exception {
		ListingServer s = start(args.length > 0 ? Paths.get(args[0]) : Paths.get(SEED));
		System.out.println(s.url());
		Thread.currentThread().join();
	}

	private ListingServer(Path seed) throws IOException {
		try (Reader r = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
			JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
			load(o, "agents", agents); load(o, "offices", offices); load(o, "franchises", franchises);
			load(o, "templates", templates); load(o, "phoneCodes", phoneCodes); load(o, "listings", listings);
			load(o, "inquiries", inquiries); load(o, "options", options); load(o, "promos", promos);
			for (JsonElement e : o.getAsJsonArray("freeNumbers")) freeNumbers.add(e.getAsString());
		}
		for (JsonObject l : listings) for (String i : s(l, "Imgs").split("\\^")) if (i.contains("|")) pictures.add(i.substring(i.indexOf('|') + 1));
		for (JsonObject a : agents) pictures.add(s(a, "PhotoLink"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pool = Executors.newCachedThreadPool(run -> { Thread t = new Thread(run, "listing-server"); t.setDaemon(true); return t; });
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	private static void load(JsonObject seed, String name, List<JsonObject> into) {
		for (JsonElement e : seed.getAsJsonArray(name)) into.add(e.getAsJsonObject());
	}

	public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }
	public void stop() { server.stop(0); pool.shutdownNow(); }

	// State, live (tests read it after the app's calls have been answered).
	public List<JsonObject> agents() { return agents; }
	public List<JsonObject> offices() { return offices; }
	public List<JsonObject> phoneCodes() { return phoneCodes; }
	public List<JsonObject> listings() { return listings; }
	public List<JsonObject> reservations() { return reservations; }
	public List<JsonObject> inquiries() { return inquiries; }
	public List<JsonObject> options() { return options; }
	public Map<String, byte[]> uploads() { return uploads; }
	public List<Video> videos() { return videos; }
	public List<Call> calls() { return calls; }
	public JsonObject agent(String id) { return find(agents, "a.ID", id); }
	public JsonObject listing(String id) { return find(listings, "L.ID", id); }
	public synchronized boolean isBillingPaid() { return billingPaid; }
	public synchronized void setBillingPaid(boolean paid) { billingPaid = paid; }

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "text/plain; charset=utf-8";
		byte[] out;
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")))
				body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			form(ex.getRequestURI().getRawQuery(), p);
			List<Part> files = new ArrayList<>();
			if (ct != null && ct.startsWith("multipart/")) {
				for (Part part : multipart(body, ct)) {
					if (part.name() != null && part.filename() == null) p.put(part.name(), new String(part.data(), StandardCharsets.ISO_8859_1));
					else files.add(part);
				}
			} else if (body.length > 0) {
				form(new String(body, StandardCharsets.UTF_8), p);
			}
			if (path.startsWith("/vt/images/")) {
				out = image(path.substring("/vt/images/".length()));
				type = "image/png";
			} else if (path.equals("/upload/youtube/v3/videos")) {
				String auth = ex.getRequestHeaders().getFirst("Authorization");
				// Any header of the form Bearer followed by non-blank text is accepted, whatever
				// the token. YouTube checks the OAuth token with Google and answers 401 for one it
				// does not accept.
				if (auth == null || !auth.matches("Bearer \\S+")) { status = 401; out = new byte[0]; }
				else out = youtube(files).getBytes(StandardCharsets.UTF_8);
				type = "application/json; charset=utf-8";
			} else if (path.toLowerCase(Locale.US).endsWith(".aspx")) {
				String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 5);
				calls.add(new Call(name, new TreeMap<>(p)));
				out = call(name.toLowerCase(Locale.US), p, files).getBytes(StandardCharsets.UTF_8);
			} else {
				out = null;
			}
			if (out == null) { status = 404; out = new byte[0]; }
		} catch (Exception e) {
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		if (out.length > 0) ex.getResponseBody().write(out);
		ex.close();
	}

	private synchronized String call(String name, Map<String, String> p, List<Part> files) {
		JsonObject a = agentFor(p.get("AgentID"));
		if (a == null || name.equals("activationios")) return "";
		String id = s(a, "a.ID");
		switch (name) {
		case "spgetagentinfo": {
			JsonObject r = new JsonObject();
			JsonArray codes = new JsonArray(), info = new JsonArray();
			for (JsonObject c : phoneCodes) if (id.equals(s(c, "AgentId"))) codes.add(phCode(c));
			info.add(agentInfo(a));
			r.add("Ph_Code", codes);
			r.add("AgentInfo", info);
			return r.toString();
		}
		case "spgetfranchises": {
			StringBuilder b = new StringBuilder();
			for (JsonObject f : franchises) b.append(b.length() > 0 ? "^" : "").append(s(f, "name")).append('|').append(s(f, "id"));
			return b.toString();
		}
		case "spgetsubscription": {
			JsonObject o = find(options, "ID", s(a, "sub"));
			String date = reformat(s(a, "Expires"), SERVICE_DATE, DISPLAY_DATE);
			return date + "^" + (o == null ? "No subscription" : s(o, "Desc")) + " - expires " + date;
		}
		case "spgettemplates": {
			JsonObject f = franchise(p.get("Franchise"));
			JsonArray arr = new JsonArray();
			for (JsonObject t : templates) if (f != null && franchise(s(t, "Franchises")) == f) arr.add(t);
			return wrap("Templates", arr);
		}
		case "spuploadimg": {
			StringBuilder b = new StringBuilder();
			for (Part f : files) {
				uploads.put(f.name(), f.data());
				b.append(b.length() > 0 ? "^" : "").append(f.name());
			}
			return b.toString();
		}
		case "spaddnewproperty": {
			JsonObject c = ownCode(id, p.get("Ph4Code"), p.get("TxtCode"));
			if (c == null) return "";
			JsonObject l = put(new JsonObject(), "L.ID", next(), "AgentId", id, "status", "Active", "Cdt", now(), "DOM", "0");
			tie(l, c);
			l.addProperty("Active", true);
			fill(l, p);
			listings.add(l);
			return flyerUrl(l);
		}
		case "speditproperty": {
			JsonObject l = own(id, p.get("LstngId"));
			if (l == null) return "";
			JsonObject c = ownCode(id, p.get("Ph4Code"), p.get("TxtCode"));
			if (c != null) tie(l, c);
			fill(l, p);
			return flyerUrl(l);
		}
		case "spupdateflyerimgs": {
			JsonObject l = own(id, p.get("ListingID"));
			if (l == null) return "";
			l.addProperty("Imgs", p.getOrDefault("Imgs", ""));
			return "1";
		}
		case "sptxtcodechange": {
			JsonObject l = own(id, p.get("LstngId")), c = ownCode(id, p.get("Ph"), p.get("TxtCode"));
			if (l == null || c == null) return "Text code was not changed";
			tie(l, c);
			return "Text code " + s(c, "TxtCode") + " now points to " + s(l, "Address");
		}
		case "spgetpropertylistbyagent": {
			JsonArray arr = new JsonArray();
			for (JsonObject l : listings) if (sees(a, s(l, "AgentId"))) arr.add(listingJson(l));
			return wrap("Listings", arr);
		}
		case "spremoveproperty": {
			JsonObject l = own(id, p.get("LId"));
			return l != null && listings.remove(l) ? "1" : "0";
		}
		case "spsetpropinactive": {
			String r = "0";
			for (JsonObject l : listings) {
				if (id.equals(s(l, "AgentId")) && s(l, "T.ID").equals(p.get("TxtId"))) {
					boolean on = "1".equals(p.get("txtActive"));
					put(l, "status", on ? "Active" : "Inactive").addProperty("Active", on);
					r = "1";
				}
			}
			return r;
		}
		case "spgetcaptureddata": {
			JsonArray arr = new JsonArray();
			for (JsonObject i : inquiries) if (sees(a, s(i, "AgentId"))) arr.add(inquiry(i));
			return wrap("Inquiry", arr);
		}
		case "speditagentinfo": {
			String[][] map = { { "Nm", "Nm" }, { "eml", "Eml" }, { "ph1", "Ph" }, { "ph2", "Ph2" }, { "Addrs", "Addrs" },
					{ "City", "City" }, { "St", "St" }, { "Zip", "Zip" }, { "pic", "PhotoLink" }, { "franchise", "Franchise" } };
			for (String[] m : map) if (p.containsKey(m[0])) a.addProperty(m[1], p.get(m[0]));
			JsonObject o = find(offices, "Name", p.get("office"));
			if (o != null) a.addProperty("OfficeID", s(o, "ID"));
			return "1";
		}
		case "spgetsuboptions": {
			List<String> held = new ArrayList<>();
			for (JsonObject r : reservations) if (id.equals(s(r, "AgentId"))) held.add(s(r, "Ph"));
			JsonArray arr = new JsonArray();
			for (JsonObject o : options) {
				arr.add(put(o.deepCopy(), "ResPh", String.join(",", held), "ResPhCnt", String.valueOf(held.size())));
			}
			return wrap("Subscriptions", arr);
		}
		case "spgetphlist": {
			StringBuilder b = new StringBuilder();
			for (String n : freeNumbers) {
				if (n.startsWith(p.getOrDefault("AC", "")) && n.contains(p.getOrDefault("Cont", "")) && holder(n) == null)
					b.append(b.length() > 0 ? "|" : "").append(n).append('^').append(phone(n));
			}
			return b.toString();
		}
		case "spreservephpair": {
			String ph = p.getOrDefault("Ph", ""), code = p.getOrDefault("TxtCode", "").trim();
			String h = holder(ph);
			JsonObject held = reservation(ph, code);
			if (held != null && id.equals(s(held, "AgentId"))) return s(held, "ID");
			if (code.isEmpty() || !freeNumbers.contains(ph) || (h != null && !h.equals(id)) || pairTaken(ph, code)) return "";
			JsonObject r = put(new JsonObject(), "ID", "RP" + next(), "AgentId", id, "Ph", ph, "TxtCode", code, "Cdt", now());
			reservations.add(r);
			return s(r, "ID");
		}
		case "spckpromo": {
			JsonObject pr = null, o = null;
			for (JsonObject x : promos) if (s(x, "code").equalsIgnoreCase(p.getOrDefault("Promo", "").trim())) pr = x;
			for (JsonObject x : options) {
				if (s(x, "Type").equalsIgnoreCase(p.get("subscription"))
						&& (o == null || s(x, "CodeCnt").equals(p.get("TotalTxtCodeCnt")))) o = x;
			}
			if (pr == null || o == null) return "";
			double regular = o.get("Amount").getAsDouble();
			double promo = regular * (100 - pr.get("percentOff").getAsDouble()) / 100;
			return String.format(Locale.US, "%.2f^%.2f^%s^%s", promo, regular, s(pr, "code"), s(pr, "days"));
		}
		case "spnewsubfrmapp": {
			JsonObject o = find(options, "ID", p.get("SubId"));
			if (!billingPaid || o == null) return "";
			a.addProperty("sub", s(o, "ID"));
			for (JsonObject r : new ArrayList<>(reservations)) {
				if (id.equals(s(r, "AgentId")) && p.getOrDefault("ResPairIds", "").contains(s(r, "ID"))) {
					phoneCodes.add(put(new JsonObject(), "Ph.ID", next(), "Ph", s(r, "Ph"), "TxtCode", s(r, "TxtCode"), "AgentId", id, "cDt", now()));
					reservations.remove(r);
				}
			}
			return "SUB" + next();
		}
		case "spofficesearch": {
			JsonArray arr = new JsonArray();
			String co = p.getOrDefault("Office", "").trim();
			for (JsonObject o : offices) if (co.isEmpty() || s(o, "Name").equalsIgnoreCase(co)) arr.add(o);
			return arr.size() == 0 ? "" : wrap("officeResults", arr);
		}
		case "spofficecreate": {
			String co = p.getOrDefault("Co", "").trim();
			if (co.isEmpty()) return "";
			JsonObject o = put(new JsonObject(), "ID", next(), "Name", co, "Dir", co.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", ""));
			for (String k : new String[] { "Fran", "Addrs1", "Addrs2", "City", "St", "Zip" }) o.addProperty(k, p.getOrDefault(k, ""));
			offices.add(o);
			return s(o, "ID");
		}
		case "_bkdrruncc":
			return billingPaid ? "1" : "The card was declined";
		default:
			return "";
		}
	}

	// ---- agents, rows and their JSON shapes ----

	private JsonObject agentFor(String encrypted) {
		if (encrypted == null) return null;
		for (JsonObject a : agents) if (s(a, "a.ID").equals(decrypt(encrypted.replace(' ', '+'), s(a, "key")))) return a;
		return null;
	}

	/** The reverse of BaseForm.Encrypt2: AES/CBC/PKCS5Padding, key and IV zero-padded to 16 bytes. */
	static String decrypt(String base64, String key) {
		try {
			byte[] k = new byte[16], iv = new byte[16], kb = key.getBytes(StandardCharsets.UTF_8);
			int len = Math.min(kb.length, 16);
			System.arraycopy(kb, 0, k, 0, len);
			System.arraycopy("Oo0I1lE38BL7tS5m".getBytes(StandardCharsets.UTF_8), 0, iv, 0, len);
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
			return new String(c.doFinal(Base64.decodeBase64(base64)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** Office agents (odd id, as the app decides) see every agent of their office. */
	private boolean sees(JsonObject a, String agentId) {
		if (s(a, "a.ID").equals(agentId)) return true;
		JsonObject other = agent(agentId);
		return s(a, "a.ID").matches("\\d*[13579]") && other != null && s(other, "OfficeID").equals(s(a, "OfficeID"));
	}

	private JsonObject agentInfo(JsonObject a) {
		JsonObject r = new JsonObject();
		for (String k : AGENT_KEYS) r.addProperty(k, s(a, k));
		JsonObject office = find(offices, "ID", s(a, "OfficeID")), o = find(options, "ID", s(a, "sub"));
		put(r, "OfficeName", s(office, "Name"), "OfficeDir", s(office, "Dir"), "FranchisePic", s(franchise(s(a, "Franchise")), "pic"),
				"Subscription", s(o, "Type"), "s.ID", s(o, "ID"), "Type", s(o, "Type"), "Amount", s(o, "Amount"),
				"Desc", s(o, "Desc"), "timedur", s(o, "timedur"));
		Set<String> phones = new LinkedHashSet<>();
		int n = 0;
		for (JsonObject c : phoneCodes) if (s(a, "a.ID").equals(s(c, "AgentId"))) { n++; phones.add(s(c, "Ph")); }
		return put(r, "TextCodes", String.valueOf(n), "AssignedPh", String.join(",", phones));
	}

	private JsonObject phCode(JsonObject c) {
		JsonObject r = new JsonObject(), l = find(listings, "T.ID", s(c, "Ph.ID"));
		for (String k : new String[] { "Ph.ID", "TxtCode", "cDt", "AgentId", "Ph" }) r.addProperty(k, s(c, k));
		put(r, "p.ID", s(l, "L.ID"), "PhId", s(c, "Ph")).addProperty("reserved", l != null);
		return r;
	}

	private JsonObject listingJson(JsonObject l) {
		JsonObject r = new JsonObject(), a = agent(s(l, "AgentId")), c = find(phoneCodes, "Ph.ID", s(l, "T.ID"));
		for (String k : LISTING_KEYS) r.addProperty(k, s(l, k));
		r.addProperty("Active", l.has("Active") && l.get("Active").getAsBoolean());
		return put(r, "AgentName", s(a, "Nm"), "ListAgent", s(a, "Nm"), "ListAgentCell", s(a, "Ph"), "agentCell", s(a, "Ph"),
				"ListAgentEmail", s(a, "Eml"), "ListingOffice", s(find(offices, "ID", s(a, "OfficeID")), "Name"),
				"ListingId", s(l, "L.ID"), "PhForCode", s(c, "Ph"), "TxtCode", s(c, "TxtCode"));
	}

	/** One captured inquiry; ListDate carries its capture time, which CaptureForm sorts and shows as the date captured. */
	private JsonObject inquiry(JsonObject i) {
		JsonObject r = new JsonObject(), ag = agent(s(i, "AgentId")), a = ag == null ? null : agentInfo(ag);
		JsonObject row = find(listings, "L.ID", s(i, "PropID")), l = row == null ? new JsonObject() : listingJson(row);
		for (String k : "Nm,Ph2,Eml,lender,PhotoLink,OfficeDir,FranchisePic,Franchise,OfficeID,OfficeName,PhotoTrans,tmplts,Subscription,Expires,TextCodes,AssignedPh".split(","))
			r.addProperty(k, s(a, k));
		for (String k : "Addrs,City,St,Zip,Ph,Active".split(",")) r.addProperty("a." + k, s(a, k));
		for (String k : LISTING_KEYS) r.addProperty(k, s(l, k));
		for (String k : "City,St,Zip,Cdt,Active".split(",")) r.addProperty("l." + k, s(l, k));
		return put(r, "a.ID", s(i, "AgentId"), "l.ID", s(l, "L.ID"), "t.Id", s(l, "T.ID"), "t.AgentId", s(l, "AgentId"),
				"t.Active", s(l, "Active"), "i.ID", s(i, "i.ID"), "i.ph", s(i, "ph"), "i.addrs", s(i, "addrs"), "ListDate", s(i, "Cdt"),
				"SentTo", s(l, "PhForCode"), "PropID", s(i, "PropID"), "i.AgentId", s(i, "AgentId"), "i.Cdt", s(i, "Cdt"));
	}

	/** Copies the listing fields that SPAddNewProperty and SpEditProperty send. */
	private static void fill(JsonObject l, Map<String, String> p) {
		String[][] map = { { "Addrs", "Address" }, { "City", "City" }, { "St", "St" }, { "Zip", "Zip" }, { "Lp", "listprice" },
				{ "Beds", "Bed" }, { "Baths", "Bath" }, { "SqFt", "SqFt" }, { "Lot", "Lot" }, { "Comments", "Comments" },
				{ "Imgs", "Imgs" }, { "Videos", "Videos" }, { "Vid", "Videos" }, { "DesignNm", "DesignNm" },
				{ "DesignDir", "DesignDir" } };
		for (String[] m : map) if (p.containsKey(m[0])) l.addProperty(m[1], p.get(m[0]));
		if (p.containsKey("ListDate")) l.addProperty("ListDate", reformat(p.get("ListDate"), DISPLAY_DATE, SERVICE_DATE));
		if (p.getOrDefault("Lat", "").length() > 0) l.addProperty("lat", p.get("Lat"));
		if (p.getOrDefault("Lng", "").length() > 0) l.addProperty("lng", p.get("Lng"));
	}

	private JsonObject own(String agentId, String listingId) {
		JsonObject l = find(listings, "L.ID", listingId);
		return l != null && agentId.equals(s(l, "AgentId")) ? l : null;
	}

	private JsonObject ownCode(String agentId, String ph, String code) {
		for (JsonObject c : phoneCodes)
			if (agentId.equals(s(c, "AgentId")) && s(c, "Ph").equals(ph) && s(c, "TxtCode").equalsIgnoreCase(code)) return c;
		return null;
	}

	/** Ties a phone code to a listing, taking it off any other listing that had it. */
	private void tie(JsonObject l, JsonObject c) {
		for (JsonObject o : listings) if (s(o, "T.ID").equals(s(c, "Ph.ID"))) o.addProperty("T.ID", "");
		l.addProperty("T.ID", s(c, "Ph.ID"));
	}

	/** The agent that holds a number through a phone code or a reservation, or null. */
	private String holder(String ph) {
		for (JsonObject c : phoneCodes) if (s(c, "Ph").equals(ph)) return s(c, "AgentId");
		for (JsonObject r : reservations) if (s(r, "Ph").equals(ph)) return s(r, "AgentId");
		return null;
	}

	private boolean pairTaken(String ph, String code) {
		for (JsonObject c : phoneCodes) if (s(c, "Ph").equals(ph) && s(c, "TxtCode").equalsIgnoreCase(code)) return true;
		return reservation(ph, code) != null;
	}

	private JsonObject reservation(String ph, String code) {
		for (JsonObject r : reservations) if (s(r, "Ph").equals(ph) && s(r, "TxtCode").equalsIgnoreCase(code)) return r;
		return null;
	}

	private JsonObject franchise(String v) {
		for (JsonObject f : franchises) if (s(f, "name").equalsIgnoreCase(v) || s(f, "id").equals(v)) return f;
		return null;
	}

	// ---- pictures, flyer address and the YouTube upload ----

	private synchronized byte[] image(String name) {
		return uploads.containsKey(name) ? uploads.get(name) : pictures.contains(name) ? PICTURE : null;
	}

	private String flyerUrl(JsonObject l) {
		return url() + "vt/flyers/" + s(l, "L.ID") + ".html";
	}

	private synchronized String youtube(List<Part> parts) {
		// The uploadType query parameter that YouTube's upload endpoint requires is not checked.
		// The first multipart part is read as the JSON metadata and the second as the video bytes,
		// and neither part's content type is checked.
		JsonObject meta = JsonParser.parseString(new String(parts.get(0).data(), StandardCharsets.UTF_8)).getAsJsonObject();
		JsonObject snippet = meta.has("snippet") ? meta.getAsJsonObject("snippet") : new JsonObject();
		Video v = new Video("yt" + next(), s(snippet, "title"), s(snippet, "description"), parts.get(1).data());
		videos.add(v);
		JsonObject r = put(new JsonObject(), "kind", "youtube#video", "id", v.id());
		r.add("snippet", put(new JsonObject(), "title", v.title(), "description", v.description()));
		return r.toString();
	}

	// ---- small helpers ----

	private static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) into.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
					URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** Splits a multipart body (form-data or related) into its parts. */
	private static List<Part> multipart(byte[] body, String contentType) {
		String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		List<Part> parts = new ArrayList<>();
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
			parts.add(new Part(attr(head, "name"), attr(head, "filename"), Arrays.copyOfRange(body, headEnd + 4, Math.max(next - 2, headEnd + 4))));
			pos = next;
		}
		return parts;
	}

	private static String attr(String head, String name) {
		Matcher m = Pattern.compile("[;\\s]" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static JsonObject put(JsonObject r, String... kv) {
		for (int i = 0; i < kv.length; i += 2) r.addProperty(kv[i], kv[i + 1]);
		return r;
	}

	private static JsonObject find(List<JsonObject> list, String key, String value) {
		for (JsonObject o : list) if (s(o, key).equals(value)) return o;
		return null;
	}

	private static String s(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String wrap(String key, JsonArray arr) {
		JsonObject r = new JsonObject();
		r.add(key, arr);
		return r.toString();
	}

	private String next() { return String.valueOf(++seq); }

	private static String now() { return new SimpleDateFormat(SERVICE_DATE, Locale.US).format(new Date()); }

	/** A date from one form to the other (MM/dd/yyyy is what the app's date field sends); other text is kept. */
	private static String reformat(String v, String from, String to) {
		try {
			return new SimpleDateFormat(to, Locale.US).format(new SimpleDateFormat(from, Locale.US).parse(v));
		} catch (Exception e) {
			return v;
		}
	}

	private static String phone(String n) {
		return n.length() == 10 ? "(" + n.substring(0, 3) + ") " + n.substring(3, 6) + "-" + n.substring(6) : n;
	}
}
