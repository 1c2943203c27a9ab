/*
 * Stand-in for the app's server: the people and money endpoints (users who liked the charity's posts
 * or subscribed to it, paged by 10; one user's profile and subscriptions; the donations of a month).
 */
package givo.standin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static givo.standin.StandInServer.obj;
import static givo.standin.StandInServer.reply;
import static givo.standin.State.str;

@SuppressWarnings("unchecked")
final class PeopleApi {

    private PeopleApi() {
    }

    static void register(Map<String, StandInServer.Endpoint> routes, State s) {

        // type "likes": likes on the charity's posts; type "subscriptions": its subscribers. Newest first.
        routes.put("users_list", q -> {
            String charityId = q.get("charityid");
            List<Map<String, Object>> picked = new ArrayList<>();
            boolean likes = q.get("type").equals("likes");
            for (Map<String, Object> m : likes ? s.likes : s.subscriptions) {
                String owner = likes ? str(s.newsItem(str(m, "newsid")), "charityid") : str(m, "charityid");
                if (owner.equals(charityId) && s.user(str(m, "userid")) != null) picked.add(m);
            }
            State.newestFirst(picked);
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> m : State.page(picked, q.get("page_no"))) {
                Map<String, Object> u = s.user(str(m, "userid"));
                Map<String, Object> row = obj("userid", str(u, "userid"), "username", str(u, "username"),
                        "userimage", s.url(str(u, "userimage")));
                if (likes) {
                    Map<String, Object> n = s.newsItem(str(m, "newsid"));
                    row.put("likeddatetime", State.ago(State.time(m)));
                    row.put("nstitle", str(n, "Title"));
                    row.put("image_url", s.url(str(n, "image")));
                    row.put("news_detail", List.of(s.newsRow(n)));
                } else {
                    row.put("subscriptiondatetime", State.ago(State.time(m)));
                }
                rows.add(row);
            }
            return reply("success", "", rows);
        });

        // Success word here is "true". Donations are the user's donations to this charity.
        routes.put("myprofile_for_charity", q -> {
            Map<String, Object> u = s.user(q.get("userid"));
            Map<String, Object> c = s.charity(q.get("charityid"));
            if (u == null || c == null) return reply("false", "User not found.", null);
            Map<String, Object> currency = s.currencyObj(str(c, "currency"));
            List<Object> donated = new ArrayList<>();
            for (Map<String, Object> d : donationsOf(s, str(c, "charityid"))) {
                if (str(d, "userid").equals(str(u, "userid"))) {
                    donated.add(obj("donationcurrency", currency, "donationdatetime", State.date(State.time(d)),
                            "charityname", str(c, "charityname"), "donationamount", State.money(State.amount(d, "amount")),
                            "image", s.url(str(u, "userimage"))));
                }
            }
            List<Object> followed = subscribedCharities(s, u);
            Map<String, Object> answer = reply("true", "", null);
            answer.put("info", obj("username", str(u, "username"), "fullname", str(u, "fullname"),
                    "userimage", s.url(str(u, "userimage")), "Total_charity_follow", String.valueOf(followed.size())));
            answer.put("donationdetail", donated);
            answer.put("charitydetail", followed);
            return answer;
        });

        // userid carries the charity id, friendid the user whose subscriptions are shown.
        routes.put("isFriendCharitySubscribed", q -> {
            Map<String, Object> u = s.user(q.get("friendid"));
            if (u == null) return reply("failure", "User not found.", null);
            List<Object> tags = new ArrayList<>(), channels = new ArrayList<>();
            for (Object t : (List<Object>) u.get("hashtags")) tags.add(obj("Name", t));
            for (Map<String, Object> ch : (List<Map<String, Object>>) u.get("channels")) {
                channels.add(obj("title", str(ch, "title"), "image_url", s.url(str(ch, "image"))));
            }
            return reply("success", "", obj("charitydetail", subscribedCharities(s, u), "hashtagdetail", tags, "channeldetail", channels));
        });

        // month "1".."12" (or "05"), year "yyyy". No donation in the month: not "success", totals under "data".
        routes.put("toGetAllDonationActivityOfCharityInTimePeriod", q -> {
            Map<String, Object> c = s.charity(q.get("charityid"));
            if (c == null) return reply("failure", "Unknown charity.", null);
            Map<String, Object> currency = s.currencyObj(str(c, "currency"));
            double total = 0, monthTotal = 0;
            List<Map<String, Object>> inMonth = new ArrayList<>();
            for (Map<String, Object> d : donationsOf(s, str(c, "charityid"))) {
                total += State.amount(d, "amount");
                Calendar t = Calendar.getInstance();
                t.setTimeInMillis(State.time(d));
                if (String.valueOf(t.get(Calendar.MONTH) + 1).equals(q.get("month").replaceFirst("^0", ""))
                        && String.valueOf(t.get(Calendar.YEAR)).equals(q.get("year"))) {
                    inMonth.add(d);
                    monthTotal += State.amount(d, "amount");
                }
            }
            if (inMonth.isEmpty()) {
                return reply("failure", "No donations in this month.", obj("currency", currency, "total_raised_amt", whole(total)));
            }
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> d : State.page(inMonth, q.get("page_no"))) {
                Map<String, Object> u = s.user(str(d, "userid"));
                Map<String, Object> p = State.find(s.projects, "projid", str(d, "projid"));
                rows.add(obj("userdetail", obj("userid", str(u, "userid"), "fullname", str(u, "fullname"), "userimage", s.url(str(u, "userimage"))),
                        "donationdatetime", State.date(State.time(d)), "donation_to", p == null ? "General" : "Project",
                        "projid", str(d, "projid"), "projtitle", str(p, "projtitle"),
                        "donationamount", State.money(State.amount(d, "amount"))));
            }
            Map<String, Object> answer = reply("success", "", null);
            answer.put("info", obj("donationDetail", rows, "currency", currency,
                    "raised_amt_in_month", whole(monthTotal), "total_raised_amt", whole(total)));
            return answer;
        });
    }

    /** The charity's donations, newest first. */
    private static List<Map<String, Object>> donationsOf(State s, String charityId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : s.donations) if (str(d, "charityid").equals(charityId)) out.add(d);
        State.newestFirst(out);
        return out;
    }

    private static List<Object> subscribedCharities(State s, Map<String, Object> u) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> sub : s.subscriptions) {
            Map<String, Object> c = s.charity(str(sub, "charityid"));
            if (c != null && str(sub, "userid").equals(str(u, "userid"))) {
                out.add(obj("charityname", str(c, "charityname"),
                        "charitylogo", s.url(str(c, "charitylogo")), "color", str(c, "color"),
                        "is_fav", str(c, "charityid").equals(str(u, "fav")) ? "1" : "0"));
            }
        }
        return out;
    }

    private static Number whole(double amount) {
        return amount == Math.floor(amount) ? (Number) (long) amount : (Number) amount;
    }
}
