/*
 * Holds two fixed label tables keyed by integer thresholds, two ascending arrays of selectable
 * values, and a helper that renders an integer with comma-separated groups of three digits. The
 * tables are filled once, in the static initializer, when the class is first loaded. All members
 * are static.
 */
package unnamed;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;

public abstract class LabelTables {
    /**
     * Every key here also appears in lowSteps, so looking up a value taken from that array can
     * find its label; a missing key makes SparseArray.get return null.
     */
    public final static SparseArray<String> lowLabels = new SparseArray<>();
    /**
     * Every key here also appears in highSteps; missing keys give null on lookup.
     */
    public final static SparseArray<String> highLabels = new SparseArray<>();
    
    static
    {
    	lowLabels.put(70, "ゆで卵 1個");
		lowLabels.put(80, "バナナ 1本");
		lowLabels.put(100, "目玉焼き");
		lowLabels.put(140, "牛乳 1杯 (250ml)");
		lowLabels.put(170, "ご飯 1杯");
		lowLabels.put(200, "さばの塩焼き 1食 (120g)");
		lowLabels.put(250, "ミニカップアイスクリーム 1個");
		lowLabels.put(280, "唐揚げ 4個 (120g)");
		lowLabels.put(350, "餃子 6個");
		lowLabels.put(380, "1日の必要最低限な消費カロリー");
		lowLabels.put(500, "ラーメン 1杯");
		lowLabels.put(700, "カレーライス 1食");
		lowLabels.put(800, "牛丼 1杯");
		lowLabels.put(950, "カツ丼 1杯");

		highLabels.put(5000, "コーラ 1缶");
		highLabels.put(6000, "推奨歩数");
		highLabels.put(8000, "アイス 1個");
		highLabels.put(10000, "ドーナッツ 1個");
		highLabels.put(15000, "フライドチキン 1個");
		highLabels.put(20000, "ハンバーガー 1個");
    }
    
    /**
     * Ascending: steps of 10 from 50 to 490, then steps of 50 from 500 to 2000.
     */
    public static final int[] lowSteps = new int[]
        	{50, 60, 70, 80, 90,
        	100, 110, 120, 130, 140,
        	150, 160, 170, 180, 190,
        	200, 210, 220, 230, 240,
        	250, 260, 270, 280, 290,
        	300, 310, 320, 330, 340,
        	350, 360, 370, 380, 390,
        	400, 410, 420, 430, 440,
        	450, 460, 470, 480, 490,
        	500, 550, 600, 650, 700,
        	750, 800, 850, 900, 950,
        	1000, 1050, 1100, 1150, 1200,
        	1250, 1300, 1350, 1400, 1450,
        	1500, 1550, 1600, 1650, 1700,
        	1750, 1800, 1850, 1900, 1950,
        	2000
        	};
    /**
     * Ascending in steps of 1000 from 3000 to 50000.
     */
    public static final int[] highSteps = new int[]{3000, 4000, 5000, 6000, 7000, 
    		8000, 9000, 10000, 11000, 12000,
    		13000, 14000, 15000, 16000, 17000,
    		18000, 19000, 20000, 21000, 22000, 23000, 24000, 25000, 26000, 27000,
    		28000, 29000, 30000, 31000, 32000, 33000, 34000, 35000, 36000, 37000, 
    		38000, 39000, 40000, 41000, 42000, 43000, 44000, 45000, 46000, 47000, 
    		48000, 49000, 50000};
    
	// Groups the digits in threes, separated by commas; zero gives "0".
	public static String formatWithCommas(int steps) {
		StringBuilder sb = new StringBuilder();
		String output = null;
        ArrayList<String> list = new ArrayList<>();
        int tmp = 0;
        int mod = 0;
        while(steps != 0)
        {
        	// Each pass takes off the lowest three digits, so 1234567 yields the groups 567, 234
        	// and then 1, stored lowest first.
        	tmp = steps / 1000;
        	mod = steps % 1000;
        	String expr;

        	// inner groups keep their leading zeros
        	if(steps >= 1000)
        		expr = String.format("%03d", mod);
        	else
        	{
        		expr = String.valueOf(mod);
        	}
        		
        	list.add(expr);
        	
        	steps = tmp;
        }
    	
        // Walks the groups from last to first so the most significant group leads, giving
        // "1,234,567"; a comma follows every group except the lowest.
        for(int i=list.size()-1; i>=0; i--)
        {
        	output = list.get(i);
        	sb.append(output);
        	
        	if(i!=0)
        		sb.append(',');
        }
        output = sb.toString();
        // For zero the loop never runs and the builder stays empty, so this check is what supplies
        // the "0".
        if(TextUtils.isEmpty(output))
        	output = "0";
        return output;
	}
}
