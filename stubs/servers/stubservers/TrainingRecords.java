// Stand-in for the training-records service (trainingws.asmx) and the course-list service
// (rtitbws.asmx): each method filters and orders the rows of the tables in stubs/data and answers
// as a .NET DataSet (root, its schema and diffgram, the diffgram's NewDataSet, one Table per row).
package stubservers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

class TrainingRecords {

    private static final String[] SITE_FIELDS = {"SiteID", "SiteName", "SiteAddressLine1", "SiteAddressLine2",
            "SiteAddressLine3", "SitePostcode", "SiteCounty", "SiteTown", "SiteTel", "SiteEmail"};

    /** The answer of one method, or null for a method the service does not have. */
    static String answer(String method, Map<String, String> q) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        if (method.equals("GetDriverCPCCourseClassificationList")) {
            rows.addAll(table("classifications.tsv"));
        } else if (method.equals("GetDriverCPCCourseList")) {
            for (Map<String, String> course : table("courses.tsv")) {
                Map<String, String> row = new LinkedHashMap<String, String>();
                row.put("CourseID", course.get("CourseCode"));
                row.putAll(pick(course, "CourseName", "CourseDescription"));
                rows.add(row);
            }
        } else if (method.equals("FindDriverCPCSitesRunningCourse")) {
            Date from = date(q.get("FromDate"), "M/d/yyyy"), to = date(q.get("ToDate"), "M/d/yyyy");
            String type = q.get("CourseType");
            for (Map<String, String> course : table("courses.tsv")) {
                Map<String, String> site = site(course.get("SiteID"));
                Date start = date(course.get("CourseStartDate"), "yyyy-MM-dd");
                if (site.get("RegionID").equals(q.get("RegionID")) && !start.before(from) && !start.after(to)
                        && (type == null || type.isEmpty() || type.equals(course.get("CourseClassificationID")))) {
                    Map<String, String> row = pick(site, SITE_FIELDS);
                    row.put("CourseStartDate", course.get("CourseStartDate") + "T00:00:00");
                    row.put("CourseEndDate", course.get("CourseEndDate") + "T00:00:00");
                    row.put("CourseHours", course.get("CourseHours"));
                    row.put("CourseCode", course.get("CourseCode"));
                    rows.add(row);
                }
            }
            Collections.sort(rows, new Comparator<Map<String, String>>() {
                public int compare(Map<String, String> a, Map<String, String> b) {
                    return a.get("CourseStartDate").compareTo(b.get("CourseStartDate"));
                }
            });
        } else if (method.equals("FindDriverCPCTrainingCentresNearestToPostcodeWithCourseClassification")) {
            List<Map<String, String>> sites = new ArrayList<Map<String, String>>();
            for (Map<String, String> course : table("courses.tsv")) {
                Map<String, String> site = site(course.get("SiteID"));
                if (course.get("CourseClassificationID").equals(q.get("CourseClassificationID")) && !sites.contains(site)) {
                    sites.add(site);
                }
            }
            rows.addAll(nearest(sites, q.get("Postcode"), null));
        } else if (method.equals("FindTrainingCentresNearestToPostcode")) {
            List<Map<String, String>> sites = new ArrayList<Map<String, String>>();
            for (Map<String, String> site : table("sites.tsv")) {
                if (site.get("Country").equals(q.get("Country"))) {
                    sites.add(site);
                }
            }
            rows.addAll(nearest(sites, q.get("Postcode"), q.get("Country")));
        } else {
            return null;
        }
        return dataSet(rows);
    }

    /**
     * The sites' fields, nearest to the postcode's district first; none when the district is not in
     * the table (in that country, when one is given).
     */
    private static List<Map<String, String>> nearest(List<Map<String, String>> sites, String postcode, String country) {
        final double[] from = locate(postcode, country);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        if (from == null) {
            return rows;
        }
        List<Map<String, String>> sorted = new ArrayList<Map<String, String>>(sites);
        Collections.sort(sorted, new Comparator<Map<String, String>>() {
            public int compare(Map<String, String> a, Map<String, String> b) {
                return Double.compare(distance(from, locate(a.get("SitePostcode"), null)), distance(from, locate(b.get("SitePostcode"), null)));
            }
        });
        for (Map<String, String> site : sorted) {
            rows.add(pick(site, SITE_FIELDS));
        }
        return rows;
    }

    private static double[] locate(String postcode, String country) {
        String district = postcode == null ? "" : postcode.trim().toUpperCase(Locale.UK).split("\\s+")[0];
        for (Map<String, String> row : table("postcodes.tsv")) {
            if (row.get("District").equals(district) && (country == null || row.get("Country").equals(country))) {
                return new double[] {Double.parseDouble(row.get("Lat")), Double.parseDouble(row.get("Lng"))};
            }
        }
        return null;
    }

    /** Equirectangular distance in km, close enough for ordering. */
    private static double distance(double[] a, double[] b) {
        if (b == null) {
            return Double.MAX_VALUE;
        }
        double x = Math.toRadians(b[1] - a[1]) * Math.cos(Math.toRadians((a[0] + b[0]) / 2));
        double y = Math.toRadians(b[0] - a[0]);
        return 6371 * Math.sqrt(x * x + y * y);
    }

    private static Map<String, String> site(String id) {
        for (Map<String, String> site : table("sites.tsv")) {
            if (site.get("SiteID").equals(id)) {
                return site;
            }
        }
        throw new IllegalStateException("No site " + id);
    }

    /** The named fields of a row, in that order. */
    private static Map<String, String> pick(Map<String, String> from, String... names) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        for (String name : names) {
            row.put(name, from.get(name));
        }
        return row;
    }

    private static Date date(String text, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            return format.parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad date " + text);
        }
    }

    private static String dataSet(List<Map<String, String>> rows) {
        Element root = new Element("DataSet", "http://tempuri.org/");
        // The schema element stays empty, unlike a serialized .NET DataSet, whose inline XSD
        // describes each table and its columns.
        root.addContent(new Element("schema", "xs", "http://www.w3.org/2001/XMLSchema"));
        Element diffgram = new Element("diffgram", "diffgr", "urn:schemas-microsoft-com:xml-diffgram-v1");
        Element dataSet = new Element("NewDataSet");
        for (Map<String, String> row : rows) {
            // Each Table here has no diffgr:id or msdata:rowOrder attribute, unlike the rows of a
            // .NET DataSet diffgram, which carry both.
            Element table = new Element("Table");
            for (Map.Entry<String, String> field : row.entrySet()) {
                table.addContent(new Element(field.getKey()).setText(field.getValue()));
            }
            dataSet.addContent(table);
        }
        root.addContent(diffgram.addContent(dataSet));
        return new XMLOutputter().outputString(new Document(root));
    }

    private static final Map<String, List<Map<String, String>>> TABLES = new HashMap<String, List<Map<String, String>>>();

    /** A tab-separated file of stubs/data, one map a row, keyed by the header's names; read once. */
    static synchronized List<Map<String, String>> table(String name) {
        if (TABLES.containsKey(name)) {
            return TABLES.get(name);
        }
        try {
            List<String> lines = Files.readAllLines(new File(StubServers.DATA, name).toPath(), StandardCharsets.UTF_8);
            String[] header = lines.get(0).split("\t");
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (String line : lines.subList(1, lines.size())) {
                String[] cells = line.split("\t", -1);
                Map<String, String> row = new LinkedHashMap<String, String>();
                for (int i = 0; i < header.length; i++) {
                    row.put(header[i], cells[i]);
                }
                rows.add(row);
            }
            TABLES.put(name, rows);
            return rows;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
