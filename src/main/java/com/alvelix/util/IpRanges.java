package com.alvelix.util;

import java.util.ArrayList;

public class IpRanges 
{
	public class IpRange
	{
		public long ipLow = 0;
		public long ipHigh = 0;
	};
	
	ArrayList<IpRange> ranges;
	
	public IpRanges()
	{
		ranges = new ArrayList<IpRange>();
	}
	
	public void Init(String szDatas)
	{
		String ips[] = szDatas.split("\\,");
		
		int n = ips.length;
		for(int i = 0; i < n; i += 2)
		{
			Add(ips[i], ips[i + 1]);
		}
	}
	
	public void Add(String ip_from, String ip_to)
	{
		IpRange ip = new IpRange();
		ip.ipLow = IpRanges.ipToLong(ip_from);
		ip.ipHigh = IpRanges.ipToLong(ip_to);
		ranges.add(ip);
	}
	
	public boolean isInRange(String ip)
	{
		boolean bRet = false;
		
		long check = IpRanges.ipToLong(ip);
		
		int n = ranges.size();
		for(int i = 0; i < n; i ++)
		{
			IpRange curent = ranges.get(i);
			if(curent.ipLow <=check && check <= curent.ipHigh)
			{
				bRet = true;
				break;
			}
		}
		
		return bRet;
	}
	
	public static String longToIp(long ip) {
	    StringBuilder sb = new StringBuilder(15);

	    for (int i = 0; i < 4; i++) {
	      sb.insert(0,Long.toString(ip & 0xff));

	      if (i < 3) {
	        sb.insert(0,'.');
	      }

	      ip >>= 8;
	    }

	    return sb.toString();
	 }
	
	/** 
	 * Convert IP dotted address to IP address long integer.
	 * 
	 * @param ip
	 *            dotted ip address string. e.g. 192.168.26.10
	 * 
	 * @return IP address integer.
	 * 
	 * @throws NumberFormatException
	 *             if a component in the IP dotted address string is not a
	 *             number.
	 */
	public static long ipToLong(String ip)
	{
	  long newIp = 0L;
	  String atoms[] = ip.trim().split("\\.");
	  for (int i = 3; i >= 0; i--)
	    newIp |= ((((long) Long.parseLong(atoms[3 - i]))) << (8 * i));

	  return newIp;
	}
}
