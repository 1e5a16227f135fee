/*
 * Stand-in for the Axis2 client generated from SmartChk's bulk-export service description,
 * and for the SmartChk CRM server behind it: neither can be had here.
 * The orders are read from a local text file, named by the system property smartchk.orders
 * (default stubs/orders.txt), one order a line: "yyyy-MM-dd HHmmss" then the order's fields.
 */
package com.flipkart.crm.smartchk.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axis2.AxisFault;

public class Xml_BulkExportStub {

	/**
	 * This constructor sets up no service client and no endpoint, unlike a generated Axis2 stub,
	 * whose constructor builds its ServiceClient.
	 */
	public Xml_BulkExportStub() throws AxisFault {
	}

	// the orders from the start date and time to the end date and time, both inclusive
	public GetAllOrdersResponse getAllOrders(GetAllOrders request) throws RemoteException {
		String from = request.startdate + " " + request.starttime;
		String to = request.enddate + " " + request.endtime;
		GetAllOrdersResponse response = new GetAllOrdersResponse();
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("smartchk.orders", "stubs/orders.txt")))) {
				String dateTime = line.length() < 17 ? "" : line.substring(0, 17);
				if (dateTime.compareTo(from) >= 0 && dateTime.compareTo(to) <= 0) {
					response.orders.add(line);
				}
			}
		} catch (IOException e) {
			throw new AxisFault("SmartChk orders can't be read: " + e.getMessage(), e);
		}
		return response;
	}

	public static class GetAllOrders {
		private String startdate;
		private String starttime;
		private String enddate;
		private String endtime;

		public void setStartdate(String startdate) {
			this.startdate = startdate;
		}

		public void setStarttime(String starttime) {
			this.starttime = starttime;
		}

		public void setEnddate(String enddate) {
			this.enddate = enddate;
		}

		public void setEndtime(String endtime) {
			this.endtime = endtime;
		}
	}

	public static class GetAllOrdersResponse {
		private final List<String> orders = new ArrayList<String>();

		public void serialize(QName parentQName, XMLStreamWriter writer) throws XMLStreamException {
			writer.writeStartElement(parentQName.getLocalPart());
			for (String order : orders) {
				writer.writeStartElement("order");
				writer.writeAttribute("datetime", order.substring(0, 17));
				writer.writeCharacters(order.substring(17).trim());
				writer.writeEndElement();
			}
			writer.writeEndElement();
		}
	}
}
