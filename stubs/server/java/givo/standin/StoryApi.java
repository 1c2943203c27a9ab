/*
 * Stand-in for the app's server: the stories endpoints (the charity's feed paged by 10, one charity's
 * stories, a project's update posts, share counts, deleting news and projects, adding a post).
 */
package givo.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static givo.standin.StandInServer.obj;
import static givo.standin.StandInServer.reply;
import static givo.standin.State.str;

final class StoryApi {

    private StoryApi() {
    }

    static void register(Map<String, StandInServer.Endpoint> routes, State s) {

        // data = [ {the charity}, [rows of page page_no] ]: news of every charity and this charity's projects
        // (the app treats every project row of the feed as its own), newest first.
        routes.put("getcharityprofile", q -> {
            Map<String, Object> c = s.charity(q.get("charityid"));
            if (c == null) return reply("failure", "Unknown charity.", null);
            List<Object> data = new ArrayList<>();
            data.add(obj("charityname", str(c, "charityname")));
            List<Map<String, Object>> items = stories(s, null, null);
            items.removeIf(m -> !m.containsKey("newsid") && !str(m, "charityid").equals(str(c, "charityid")));
            data.add(rows(s, items, q.get("page_no")));
            return reply("success", "", data);
        });

        // CharityDetails with a charity: that charity's stories ("projectid" carries the charity id).
        routes.put("storyDetailUsingProjectID", q -> pageOrNone(s, stories(s, q.get("projectid"), null), q.get("page_no")));

        // CharityDetails of a project: its update posts.
        routes.put("getPostsInProject", q -> pageOrNone(s, stories(s, null, q.get("projid")), q.get("page_no")));

        routes.put("shareContent", q -> {
            Map<String, Object> item = s.newsItem(q.get("id"));
            if (item == null) item = s.project(q.get("id"));
            if (item == null) return reply("failure", "This post no longer exists.", null);
            item.put("totalshare", String.valueOf(Long.parseLong(str(item, "totalshare")) + 1));
            return reply("success", "Shared.", obj("totalshare", str(item, "totalshare")));
        });

        routes.put("deletenewsofcharity", q -> {
            Map<String, Object> n = s.newsItem(q.get("nsid"));
            if (n == null) return reply("false", "This post no longer exists.", null);
            s.news.remove(n);
            s.likes.removeIf(l -> str(l, "newsid").equals(str(n, "newsid")));
            return reply("true", "Post deleted.", null);
        });

        // A deleted project leaves the feed, the profile and its posts; its donations stay in the history.
        routes.put("deleteprojectofcharity", q -> {
            Map<String, Object> p = s.project(q.get("projid"));
            if (p == null) return reply("false", "This project no longer exists.", null);
            p.put("deleted", true);
            s.news.removeIf(n -> str(n, "projid").equals(str(p, "projid")));
            return reply("true", "Project deleted.", null);
        });

        // PostingSharing (multipart): charityid, projid (absent for a post of the charity itself),
        // content and the file part postimage.
        routes.put("addPostInCharity", q -> {
            Map<String, Object> c = s.charity(q.get("charityid"));
            if (c == null) return reply("failure", "Unknown charity.", null);
            Map<String, Object> p = null;
            if (!q.get("projid").isEmpty()) {
                p = s.project(q.get("projid"));
                if (p == null || !str(p, "status").equals("1")) {
                    return reply("failure", "You can not create post for this project.", null);
                }
            }
            StandInServer.Upload image = q.file("postimage");
            if (image == null && q.get("content").isEmpty()) return reply("failure", "Please add a photo or some text.", null);
            String title = p != null ? str(p, "projtitle") : str(c, "charityname");
            Map<String, Object> n = obj("newsid", s.nextId(s.news, "newsid"), "charityid", str(c, "charityid"),
                    "projid", p == null ? "" : str(p, "projid"), "Title", title, "content", q.get("content"),
                    "image", image == null ? "" : s.store(image, "post"), "repost_count", "0", "totalshare", "0",
                    "time", State.now());
            s.news.add(n);
            return reply("success", "Your post has been added.", null);
        });
    }

    /** News and live projects, newest first; filtered by charity, or only the posts of one project. */
    static List<Map<String, Object>> stories(State s, String charityId, String projId) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> n : s.news) {
            if ((charityId == null || str(n, "charityid").equals(charityId)) && (projId == null || str(n, "projid").equals(projId))) {
                all.add(n);
            }
        }
        if (projId == null) {
            for (Map<String, Object> p : s.projects) {
                if (!p.containsKey("deleted") && (charityId == null || str(p, "charityid").equals(charityId))) all.add(p);
            }
        }
        State.newestFirst(all);
        return all;
    }

    private static List<Object> rows(State s, List<Map<String, Object>> items, String pageNo) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : State.page(items, pageNo)) out.add(m.containsKey("newsid") ? s.newsRow(m) : s.projectRow(m));
        return out;
    }

    /** A flat page of rows; with no rows at all the answer is not "success" (the app then shows its empty view). */
    private static Map<String, Object> pageOrNone(State s, List<Map<String, Object>> items, String pageNo) {
        if (items.isEmpty()) return reply("failure", "No stories yet.", null);
        return reply("success", "", rows(s, items, pageNo));
    }
}
