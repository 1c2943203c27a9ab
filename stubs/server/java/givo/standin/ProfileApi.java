/*
 * Stand-in for the app's server: the charity profile and project endpoints (profile with active and
 * past projects, profile edit with logo/cover upload and removal, add/edit/end a project, project
 * details, removing a project's images).
 */
package givo.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static givo.standin.StandInServer.obj;
import static givo.standin.StandInServer.reply;
import static givo.standin.State.str;

final class ProfileApi {

    private ProfileApi() {
    }

    static void register(Map<String, StandInServer.Endpoint> routes, State s) {

        // data = { info: [the charity], projects: [its projects, status "1" active, "0" ended] }.
        routes.put("charityprofileInfo", q -> {
            Map<String, Object> c = s.charity(q.get("charityid"));
            if (c == null) return reply("failure", "Unknown charity.", null);
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> p : s.projects) {
                if (!p.containsKey("deleted") && str(p, "charityid").equals(str(c, "charityid"))) mine.add(p);
            }
            State.newestFirst(mine);
            List<Object> projects = new ArrayList<>();
            for (Map<String, Object> p : mine) projects.add(s.projectRow(p));
            return reply("success", "", obj("info", List.of(s.charityInfo(c)), "projects", projects));
        });

        // EditProfile (multipart): every field is sent each time; delete_cover=1 removes the cover.
        routes.put("updateCharityProfile", q -> {
            Map<String, Object> c = s.charity(q.get("charityid"));
            if (c == null) return reply("failure", "Unknown charity.", null);
            String pct = q.get("percentage");
            if (!pct.isEmpty() && !(pct.matches("\\d{1,3}(\\.\\d+)?") && Double.parseDouble(pct) <= 100)) {
                return reply("failure", "Please enter a percentage between 0 and 100.", null);
            }
            if (!q.get("charityname").isEmpty()) c.put("charityname", q.get("charityname"));
            c.put("charitydesc", q.get("charitydesc"));
            c.put("percentage", pct);
            c.put("headquarters", known(s.countries, "countryid", List.of(q.get("charity_headq"))).stream().findFirst().orElse(""));
            c.put("countries", known(s.countries, "countryid", q.indexed("countries_of_operation")));
            c.put("scales", known(s.scales, "scaleid", q.indexed("charity_scale")));
            c.put("sectors", known(s.sectors, "sectorid", q.indexed("charity_sector")));
            if (q.file("company_logo") != null) c.put("charitylogo", s.store(q.file("company_logo"), "logo"));
            if (q.file("companyimage") != null) c.put("charityimage", s.store(q.file("companyimage"), "cover"));
            boolean deleteCover = q.get("delete_cover").equals("1");
            if (deleteCover) c.put("charityimage", "");
            return reply("success", deleteCover ? "Cover image deleted." : "Profile updated successfully.",
                    obj("info", List.of(s.charityInfo(c))));
        });

        // id + type "charity": the logo; type "project" + img "cover"/"button": that project image.
        routes.put("DeleteCoverImageCharity", q -> {
            if (q.get("type").equals("charity")) {
                Map<String, Object> c = s.charity(q.get("id"));
                if (c == null || str(c, "charitylogo").isEmpty()) return reply("failure", "There is no logo to delete.", null);
                c.put("charitylogo", "");
                return reply("success", "Logo deleted.", null);
            }
            Map<String, Object> p = s.project(q.get("id"));
            String key = q.get("img").equals("button") ? "projbuttonimage" : q.get("img").equals("cover") ? "projimage" : null;
            if (!q.get("type").equals("project") || p == null || key == null || str(p, key).isEmpty()) {
                return reply("failure", "There is no image to delete.", null);
            }
            p.put(key, "");
            return reply("success", key.equals("projimage") ? "Cover photo deleted." : "Button photo deleted.", null);
        });

        routes.put("addProjectInCharity", q -> {
            Map<String, Object> c = s.charity(q.get("charityid"));
            if (c == null) return reply("failure", "Unknown charity.", null);
            Map<String, Object> p = obj("projid", s.nextId(s.projects, "projid"), "charityid", str(c, "charityid"),
                    "projimage", "", "projbuttonimage", "", "status", "1", "totalshare", "0", "time", State.now());
            String error = fill(s, p, q);
            if (error != null) return reply("failure", error, null);
            s.projects.add(p);
            return reply("success", "Project added successfully.", List.of(s.projectRow(p)));
        });

        routes.put("editCharityProject", q -> {
            Map<String, Object> p = s.project(q.get("projid"));
            if (p == null || !str(p, "charityid").equals(q.get("charityid"))) return reply("failure", "Project not found.", null);
            if (!str(p, "status").equals("1")) return reply("failure", "You can not edit this project.", null);
            Map<String, Object> edited = new LinkedHashMap<>(p);
            String error = fill(s, edited, q);
            if (error != null) return reply("failure", error, null);
            p.putAll(edited);
            return reply("success", "Project updated successfully.", List.of(s.projectRow(p)));
        });

        routes.put("endCharityProject", q -> {
            Map<String, Object> p = s.project(q.get("projectid"));
            if (p == null) return reply("failure", "Project not found.", null);
            if (!str(p, "status").equals("1")) return reply("failure", "This project has already ended.", null);
            p.put("status", "0");
            return reply("success", "The project has ended.", null);
        });

        routes.put("getProjectDetailsUsingIdCharity", q -> {
            Map<String, Object> p = s.project(q.get("projid"));
            if (p == null) return reply("failure", "Project not found.", null);
            return reply("success", "", List.of(s.projectRow(p)));
        });
    }

    /** The project fields of AddProjectFragment's multipart form; answers an error message or null. */
    private static String fill(State s, Map<String, Object> p, StandInServer.Request q) {
        if (q.get("projecttitle").isEmpty()) return "Please enter the project name.";
        double target;
        try {
            target = Double.parseDouble(q.get("donation"));
        } catch (NumberFormatException e) {
            target = 0;
        }
        if (target < 1) return "Please enter the target amount.";
        if (State.find(s.currencies, "id", q.get("currency")) == null) return "Please select a currency.";
        p.put("projtitle", q.get("projecttitle"));
        p.put("projcontent", q.get("projectcontent"));
        p.put("target_donation_amt", State.money(target));
        p.put("currency", q.get("currency"));
        if (q.file("projimage") != null) p.put("projimage", s.store(q.file("projimage"), "project"));
        if (q.file("buttonimg") != null) p.put("projbuttonimage", s.store(q.file("buttonimg"), "button"));
        return null;
    }

    private static List<String> known(List<Map<String, Object>> table, String key, List<String> ids) {
        List<String> out = new ArrayList<>();
        for (String id : ids) if (State.find(table, key, id) != null && !out.contains(id)) out.add(id);
        return out;
    }
}
