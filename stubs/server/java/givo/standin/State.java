/*
 * Stand-in for the app's server: the in-memory state, loaded on each start from the seed file
 * standin-seed.json (test resources), and the JSON rows built from it in the shapes the app reads.
 * Seed times are relative ("hours_ago", "months_ago" + "day"), so the data stays recent; seed images
 * are colours, drawn here as small solid PNGs and served like uploads.
 */
package givo.standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static givo.standin.StandInServer.obj;

@SuppressWarnings("unchecked")
final class State {

    record Image(String type, byte[] bytes) {
    }

    static final int PAGE = 10;
    static final long HOUR = 3_600_000L;

    /** "http://127.0.0.1:PORT/": image and share links point here. */
    final String root;
    final Map<String, Image> images = new HashMap<>();
    final List<Map<String, Object>> charities, projects, news, users, likes, subscriptions, donations;
    final List<Map<String, Object>> countries, scales, sectors, currencies;
    final Map<String, Object> pages;
    private int uploads;

    State(String root) {
        this.root = root;
        Map<String, Object> seed;
        try (InputStream in = State.class.getResourceAsStream("/standin-seed.json")) {
            if (in == null) throw new IllegalStateException("standin-seed.json is not on the classpath");
            seed = (Map<String, Object>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        charities = list(seed, "charities");
        projects = list(seed, "projects");
        news = list(seed, "news");
        users = list(seed, "users");
        likes = list(seed, "likes");
        subscriptions = list(seed, "subscriptions");
        donations = list(seed, "donations");
        countries = list(seed, "countries");
        scales = list(seed, "scales");
        sectors = list(seed, "sectors");
        currencies = list(seed, "currencies");
        pages = (Map<String, Object>) seed.get("pages");

        long start = now();
        for (List<Map<String, Object>> l : List.of(projects, news, likes, subscriptions)) {
            for (Map<String, Object> m : l) m.put("time", start - ((Number) m.remove("hours_ago")).longValue() * HOUR);
        }
        for (Map<String, Object> d : donations) {
            int monthsAgo = ((Number) d.remove("months_ago")).intValue();
            int day = ((Number) d.remove("day")).intValue();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(start);
            int lastDay = monthsAgo == 0 ? c.get(Calendar.DAY_OF_MONTH) : 28;
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.MONTH, -monthsAgo);
            c.set(Calendar.DAY_OF_MONTH, Math.min(lastDay, day));
            c.set(Calendar.HOUR_OF_DAY, 10);
            d.put("time", Math.min(c.getTimeInMillis(), start));
        }
        for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("images")).entrySet()) {
            images.put(e.getKey(), new Image("image/png", png(Integer.parseInt(((String) e.getValue()).substring(1), 16))));
        }
    }

    private static List<Map<String, Object>> list(Map<String, Object> seed, String key) {
        return (List<Map<String, Object>>) seed.get(key);
    }

    // ---- lookups ----

    static String str(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        return v == null ? "" : v.toString();
    }

    static long time(Map<String, Object> m) {
        return ((Number) m.get("time")).longValue();
    }

    static Map<String, Object> find(List<Map<String, Object>> l, String key, String id) {
        for (Map<String, Object> m : l) if (str(m, key).equals(id) && !id.isEmpty()) return m;
        return null;
    }

    Map<String, Object> charity(String id) { return find(charities, "charityid", id); }

    /** A project that is not deleted. */
    Map<String, Object> project(String id) {
        Map<String, Object> p = find(projects, "projid", id);
        return p == null || p.containsKey("deleted") ? null : p;
    }

    Map<String, Object> newsItem(String id) { return find(news, "newsid", id); }

    Map<String, Object> user(String id) { return find(users, "userid", id); }

    String nextId(List<Map<String, Object>> l, String key) {
        long max = 0;
        for (Map<String, Object> m : l) max = Math.max(max, Long.parseLong(str(m, key)));
        return String.valueOf(max + 1);
    }

    static <T> List<T> page(List<T> all, String pageNo) {
        int p;
        try {
            p = Math.max(1, Integer.parseInt(pageNo.trim()));
        } catch (NumberFormatException e) {
            p = 1;
        }
        int from = Math.min(all.size(), (p - 1) * PAGE);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    static void newestFirst(List<Map<String, Object>> l) {
        l.sort(Comparator.comparingLong(State::time).reversed());
    }

    // ---- images ----

    String url(String imageName) {
        return imageName == null || imageName.isEmpty() ? "" : root + "uploads/" + imageName;
    }

    /** Keeps an uploaded file and answers the name it is served under. */
    String store(StandInServer.Upload u, String prefix) {
        String ext = u.fileName().contains(".") ? u.fileName().substring(u.fileName().lastIndexOf('.')).toLowerCase() : ".jpg";
        String name = prefix + "-" + (++uploads) + ext.replaceAll("[^.a-z0-9]", "");
        String type = u.contentType().startsWith("image/") ? u.contentType() : "image/" + ext.substring(1);
        images.put(name, new Image(type.equals("image/jpg") ? "image/jpeg" : type, u.bytes()));
        return name;
    }

    /** A small solid PNG of one colour, for the seed's images. */
    static byte[] png(int rgb) {
        int size = 96;
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < size; y++) {
                    z.write(0);
                    for (int x = 0; x < size; x++) {
                        z.write(rgb >> 16 & 0xff);
                        z.write(rgb >> 8 & 0xff);
                        z.write(rgb & 0xff);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(head);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[]{8, 2, 0, 0, 0});
            chunk(d, "IHDR", head.toByteArray());
            chunk(d, "IDAT", pixels.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    // ---- times and amounts ----

    /** The wall clock (through Instant: under Robolectric, System.currentTimeMillis is the fake uptime). */
    static long now() {
        return Instant.now().toEpochMilli();
    }

    static String ago(long t) {
        long minutes = Math.max(0, (now() - t) / 60_000L);
        if (minutes < 1) return "Just now";
        if (minutes < 60) return minutes + (minutes == 1 ? " min ago" : " mins ago");
        long hours = minutes / 60;
        if (hours < 24) return hours + (hours == 1 ? " hr ago" : " hrs ago");
        long days = hours / 24;
        return days + (days == 1 ? " day ago" : " days ago");
    }

    static String date(long t) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(t));
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    static double amount(Map<String, Object> m, String key) {
        try {
            return Double.parseDouble(str(m, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- rows in the shapes the app reads ----

    Map<String, Object> currencyObj(String id) {
        Map<String, Object> c = find(currencies, "id", id);
        return obj("id", id, "currency_code", str(c, "currency_code"));
    }

    Map<String, Object> countryObj(String id) {
        return obj("countryid", id, "countryname", str(find(countries, "countryid", id), "countryname"));
    }

    /** The payment details as the app keeps them in pref PaymentInfo: an array of one object, or empty. */
    List<Object> paymentArray(Map<String, Object> charity) {
        Map<String, Object> p = (Map<String, Object>) charity.get("payment");
        List<Object> out = new ArrayList<>();
        if (p != null) {
            out.add(obj("publishable_key", str(p, "publishable_key"), "secretkey", str(p, "secretkey"),
                    "currency", currencyObj(str(p, "currency"))));
        }
        return out;
    }

    /** data.info[0] of charityprofileInfo and updateCharityProfile. */
    Map<String, Object> charityInfo(Map<String, Object> c) {
        List<Object> ops = new ArrayList<>(), sec = new ArrayList<>(), sca = new ArrayList<>();
        for (Object id : (List<Object>) c.get("countries")) ops.add(countryObj(id.toString()));
        for (Object id : (List<Object>) c.get("sectors")) {
            sec.add(obj("sectorid", id.toString(), "sectorname", str(find(sectors, "sectorid", id.toString()), "sectorname")));
        }
        for (Object id : (List<Object>) c.get("scales")) {
            sca.add(obj("scaleid", id.toString(), "scalename", str(find(scales, "scaleid", id.toString()), "scalename")));
        }
        return obj("charityname", str(c, "charityname"), "color", str(c, "color"),
                "charitylogo", url(str(c, "charitylogo")), "charityimage", url(str(c, "charityimage")),
                "charitydesc", str(c, "charitydesc"), "share_url", root + "share/charity/" + str(c, "charityid"),
                "charitypercentage_of_Donations_going_to_Projects", str(c, "percentage"),
                "charityheadquarters", countryObj(str(c, "headquarters")),
                "charityCountriesofOperation", ops, "charitysector", sec, "charityscale", sca,
                "charityPayment", paymentArray(c));
    }

    int likeCount(String newsId) {
        int n = 0;
        for (Map<String, Object> l : likes) if (str(l, "newsid").equals(newsId)) n++;
        return n;
    }

    Map<String, Object> newsRow(Map<String, Object> n) {
        Map<String, Object> c = charity(str(n, "charityid"));
        return obj("type", "news", "newsid", str(n, "newsid"), "charityid", str(n, "charityid"),
                "charity_name", str(c, "charityname"), "charity_logo", url(str(c, "charitylogo")),
                "Title", str(n, "Title"), "content", str(n, "content"),
                "image_url", url(str(n, "image")), "newsinsertioninhours", ago(time(n)),
                "repost_count", str(n, "repost_count"), "totallike", String.valueOf(likeCount(str(n, "newsid"))),
                "totalshare", str(n, "totalshare"), "share_url", root + "share/news/" + str(n, "newsid"));
    }

    Map<String, Object> projectRow(Map<String, Object> p) {
        Map<String, Object> c = charity(str(p, "charityid"));
        double raised = 0;
        Set<String> donors = new HashSet<>();
        for (Map<String, Object> d : donations) {
            if (str(d, "projid").equals(str(p, "projid"))) {
                raised += amount(d, "amount");
                donors.add(str(d, "userid"));
            }
        }
        String raisedText = money(raised);
        return obj("type", "project", "projid", str(p, "projid"), "charityid", str(p, "charityid"),
                "charityname", str(c, "charityname"), "charitylogo", url(str(c, "charitylogo")),
                "projtitle", str(p, "projtitle"), "projcontent", str(p, "projcontent"),
                "projimage", url(str(p, "projimage")), "projbuttonimage", url(str(p, "projbuttonimage")),
                "projaddedtimeinhours", ago(time(p)),
                "target_donation_amt", str(p, "target_donation_amt"),
                "raised_amt", raisedText.endsWith(".00") ? raisedText.substring(0, raisedText.length() - 3) : raisedText,
                "no_of_donors", String.valueOf(donors.size()), "currency", currencyObj(str(p, "currency")),
                "status", str(p, "status"), "totalshare", str(p, "totalshare"),
                "share_url", root + "share/project/" + str(p, "projid"));
    }
}
