package com.syvotor.parser;

import android.util.Log;
import android.util.Xml;

import com.syvotor.common.AgencyType;
import com.syvotor.common.Utility;
import com.syvotor.data.DirectionData;
import com.syvotor.data.PathData;
import com.syvotor.data.PointData;
import com.syvotor.data.PredictionData;
import com.syvotor.data.PredictionRouteData;
import com.syvotor.data.StopData;
import com.syvotor.data.VehicleData;
import com.syvotor.model.RouteConfigResultModel;
import com.syvotor.model.VehiclesResultModel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class parses XML feeds from nextbus
 */
public class NextBusParser
{
	private static final String		TAG = "NextBusParser";

	private static final String		NAMESPACE = null;		// XML namespaces not used

	/**
	 * The agency fields are used only when building prediction results; vehicle and route config
	 * parsing ignore them.
	 */
	private String					agencyTag;
	private int						agencyType;

	// constructor
	public NextBusParser(String agencyTag, int agencyType)
	{
		this.agencyTag		= agencyTag;
		this.agencyType		= agencyType;
	}

	public NextBusParser() {
		this.agencyTag		= "";
		this.agencyType		= AgencyType.AgencyTypeNone.getValue();
	}

	// skip a tag, this is a utility method to skip any unhandled trees
	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		// Precondition: the parser is on a START_TAG, otherwise IllegalStateException, which the
		// public parse methods do not catch.
		if (parser.getEventType() != XmlPullParser.START_TAG)
		{
			throw new IllegalStateException();
		}
		// Counts nesting until the matching END_TAG. For <a><b/></a>: <b> raises depth to 2, </b>
		// lowers it to 1, </a> to 0. The parser is left on that END_TAG.
		int depth = 1;
		while (depth != 0)
		{
			switch (parser.next())
			{
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
			}
		}
	}


	// parses a <prediction> tag and returns its PredictionData
	private PredictionData readPrediction(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		PredictionData predictionData = null;
		// Attributes must be read while the parser is on this start tag. The skip below moves it
		// to the matching end tag, which the caller's loop depends on.
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "prediction");

		// read the xml attributes
		long epochTime				= Utility.getLongFromString(				parser.getAttributeValue(NAMESPACE, "epochTime"));
		int seconds					= Utility.getIntFromString(					parser.getAttributeValue(NAMESPACE, "seconds"));
		int minutes					= Utility.getIntFromString(					parser.getAttributeValue(NAMESPACE, "minutes"));
		boolean isDeparture			= Utility.getBooleanFromString(			parser.getAttributeValue(NAMESPACE, "isDeparture"));
		boolean affectedByLayover	= Utility.getBooleanFromString(			parser.getAttributeValue(NAMESPACE, "affectedByLayover"));
		// String attributes are passed through as read and are null when absent from the tag.
		String branch				= parser.getAttributeValue(NAMESPACE, 	"branch");
		String dirTag				= parser.getAttributeValue(NAMESPACE, 	"dirTag");
		String vehicle				= parser.getAttributeValue(NAMESPACE, 	"vehicle");
		String block				= parser.getAttributeValue(NAMESPACE, 	"block");
		String tripTag				= parser.getAttributeValue(NAMESPACE, 	"tripTag");
		String startTime			= parser.getAttributeValue(NAMESPACE, 	"startTime");
		String endTime				= parser.getAttributeValue(NAMESPACE, 	"endTime");
		String delaySeconds			= parser.getAttributeValue(NAMESPACE, 	"delaySeconds");
		String platform				= parser.getAttributeValue(NAMESPACE, 	"platform");

		predictionData = new PredictionData(minutes, seconds, epochTime, isDeparture, affectedByLayover, branch, dirTag, vehicle,
											block, tripTag, startTime, endTime, delaySeconds, platform);

		// there are no more sub tags in the prediction so just advance to its close tag
		skip(parser);

		return predictionData;
	}

	// parses a <direction> tag and returns a copy of the given PredictionRouteData with its title and predictions
	private PredictionRouteData readDirection(XmlPullParser parser, PredictionRouteData predictionRouteData) throws XmlPullParserException, IOException
	{
		// Only the copy is modified here, so this method leaves the object passed in unchanged.
		PredictionRouteData predictionRouteDataCopy = new PredictionRouteData(predictionRouteData);
		List<PredictionData> predictions = new ArrayList<>();
		PredictionData prediction;
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "direction");

		predictionRouteDataCopy.setDirTitle(parser.getAttributeValue(NAMESPACE, "title"));

		// read the xml tags
		while (parser.next() != XmlPullParser.END_TAG)
		{
			// Each child handler ends on that child's END_TAG, so the next END_TAG this loop meets
			// is </direction>. Text and other events are passed over.
			if (parser.getEventType() != XmlPullParser.START_TAG)
			{
				continue;
			}
			String name = parser.getName();
			if (name.equals("prediction"))
			{
				prediction = readPrediction(parser);
				predictions.add(prediction);
			}
			else
			{
				skip(parser);
			}
		}

		// A direction with no <prediction> children gets an empty list, not null.
		predictionRouteDataCopy.setPredictions(predictions);

		// Throws if the loop stopped on any end tag other than </direction>.
		parser.require(XmlPullParser.END_TAG, NAMESPACE, "direction");
		return predictionRouteDataCopy;
	}

	// parses a <predictions> tag and returns a list of PredictionRouteData, one per direction
	private List<PredictionRouteData> readPredictionRoutes(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		List<PredictionRouteData> predictionRouteDatas = new ArrayList<>();
		PredictionRouteData pred;
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "predictions");

		// read the xml attributes
		String agencyTitle		= parser.getAttributeValue(NAMESPACE, "agencyTitle");
		String routeTitle		= parser.getAttributeValue(NAMESPACE, "routeTitle");
		String routeTag			= parser.getAttributeValue(NAMESPACE, "routeTag");
		String stopTitle		= parser.getAttributeValue(NAMESPACE, "stopTitle");
		String stopTag			= parser.getAttributeValue(NAMESPACE, "stopTag");

		// this attribute is present when there are no predictions for any direction of the route
		String dirTitleBecauseNoPredictions		= parser.getAttributeValue(NAMESPACE, "dirTitleBecauseNoPredictions");

		// When this attribute is present, one entry with that title and null predictions is
		// returned, and child directions are skipped. Otherwise there is one entry per
		// <direction>, possibly none.
		if (dirTitleBecauseNoPredictions != null)
		{
			pred = new PredictionRouteData(agencyTag, agencyType, agencyTitle, routeTitle, routeTag, stopTitle, stopTag, dirTitleBecauseNoPredictions, null);
			// In both branches the short route text is the route tag.
			pred.setRouteTitleShortText(routeTag);
			predictionRouteDatas.add(pred);
			skip(parser);		// don't care about the rest
		}
		else
		{
			// read the xml tags
			while (parser.next() != XmlPullParser.END_TAG)
			{
				if (parser.getEventType() != XmlPullParser.START_TAG)
				{
					continue;
				}
				String name = parser.getName();
				if (name.equals("direction"))
				{
					// Each direction starts from a new base that carries the shared route and stop
					// attributes.
					pred = readDirection(parser, new PredictionRouteData(agencyTag, agencyType, agencyTitle, routeTitle, routeTag, stopTitle, stopTag, null, null));
					pred.setRouteTitleShortText(routeTag);
					predictionRouteDatas.add(pred);
				}
				else
				{
					skip(parser);
				}
			}
		}

		return predictionRouteDatas;
	}

	// parses the next bus xml and returns a list of PredictionRouteData
	private List<PredictionRouteData> readBody(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		List<PredictionRouteData> predictionRouteDatas = new ArrayList<>();
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "body");

		// read the xml tags
		while (parser.next() != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
			{
				continue;
			}
			String name = parser.getName();
			if (name.equals("predictions"))
			{
				// Entries from every <predictions> element are appended in document order, e.g.
				// two stops with two directions each give four entries.
				predictionRouteDatas.addAll(readPredictionRoutes(parser));
			}
			else
			{
				skip(parser);
			}
		}
		return predictionRouteDatas;
	}

	public List<PredictionRouteData> parsePredictionsByXML(String xmlData)
	{
		// Stays empty when the XML is malformed or the first element is not <body>. A null xmlData
		// throws NullPointerException to the caller.
		List<PredictionRouteData> predictionRouteDatas = new ArrayList<>();
		XmlPullParser parser = Xml.newPullParser();
		try
		{
			// With namespace processing off, tags and attributes are matched by their literal
			// names.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

			InputStream xmlInput = new ByteArrayInputStream(xmlData.getBytes());
			parser.setInput(xmlInput, "UTF-8");

			// advances to the body tag
			parser.nextTag();

			predictionRouteDatas = readBody(parser);
		}
		catch (XmlPullParserException e)
		{
			Log.e("RocketMan", "Unable to parse results", e);
		}
		catch (IOException e)
		{
			Log.e("RocketMan", "Unable to parse results", e);
		}

		return predictionRouteDatas;
	}


	// parses the next bus xml and returns a vehicle item for a vehicle
	private VehicleData readVehicle(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		// Reads attributes only and leaves the parser on the <vehicle> start tag; readVehicleBody
		// skips past it afterwards.
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "vehicle");

		// read the xml attributes
		String id					= 							parser.getAttributeValue(NAMESPACE, "id");
		String routeTag				= 							parser.getAttributeValue(NAMESPACE, "routeTag");
		String dirTag				= 							parser.getAttributeValue(NAMESPACE, "dirTag");
		double lat					= Utility.getDoubleFromString(			parser.getAttributeValue(NAMESPACE, "lat"));
		double lon					= Utility.getDoubleFromString(			parser.getAttributeValue(NAMESPACE, "lon"));
		int secsSinceReport			= Utility.getIntFromString(				parser.getAttributeValue(NAMESPACE, "secsSinceReport"));
		boolean predictable			= Utility.getBooleanFromString(			parser.getAttributeValue(NAMESPACE, "predictable"));
		int heading					= Utility.getIntFromString(				parser.getAttributeValue(NAMESPACE, "heading"));

		return new VehicleData(id, routeTag, dirTag, lat, lon, secsSinceReport, predictable, heading);
	}

	// parses the next bus xml and returns a list of vehicle items for a vehicle route
	private VehiclesResultModel readVehicleBody(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		VehiclesResultModel vehiclesResultModel = new VehiclesResultModel();

		List<VehicleData> vehicleDataItems = new ArrayList<>();
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "body");

		// read the xml tags
		while (parser.next() != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
			{
				continue;
			}
			String name = parser.getName();
			if (name.equals("vehicle"))
			{
				vehicleDataItems.add(readVehicle(parser));
			}

			// Runs for every child, vehicle or not, moving to that child's END_TAG so the loop
			// ends on </body>.
			skip(parser);
		}

		// A body without vehicles yields an empty list.
		vehiclesResultModel.setVehicles(vehicleDataItems);
		return vehiclesResultModel;
	}

	// parses the next bus xml and returns the vehicles for a vehicle route
	public VehiclesResultModel parseVehiclesByXML(String xmlData)
	{
		// On a parse exception this freshly built model is returned, not null.
		VehiclesResultModel vehiclesResultModel = new VehiclesResultModel();
		XmlPullParser parser = Xml.newPullParser();
		try
		{
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

			InputStream xmlInput = new ByteArrayInputStream(xmlData.getBytes());
			parser.setInput(xmlInput, "UTF-8");

			// advances to the body tag
			parser.nextTag();

			vehiclesResultModel = readVehicleBody(parser);
		}
		catch (XmlPullParserException e)
		{
			Log.e("RocketMan", "Unable to parse results", e);
		}
		catch (IOException e)
		{
			Log.e("RocketMan", "Unable to parse results", e);
		}

		return vehiclesResultModel;
	}


	// parses a <point> tag of a path and returns its PointData
	private PointData readPoint(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		// Leaves the parser on the <point> start tag; readPath skips past it.
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "point");

		// read the xml attributes
		double lat					= Utility.getDoubleFromString(			parser.getAttributeValue(NAMESPACE, "lat"));
		double lon					= Utility.getDoubleFromString(			parser.getAttributeValue(NAMESPACE, "lon"));

		return new PointData(lat, lon);
	}

	// parses a <tag> tag of a path and returns its id
	private String readTag(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		// Leaves the parser on the start tag; returns null when the id attribute is absent.
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "tag");

		// read the xml attributes
		return 							parser.getAttributeValue(NAMESPACE, "id");
	}

	// parses a <path> tag of a route and returns its PathData
	private PathData readPath(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		PathData pathData = null;
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "path");

		// read the xml tags
		pathData = new PathData();
		List<PointData> points = new ArrayList<>();
		List<String> tags = new ArrayList<>();
		PointData point;
		while (parser.next() != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
			{
				continue;
			}
			// Children other than point and tag are passed over by the same unconditional skip
			// below.
			String name = parser.getName();
			if (name.equals("point"))
			{
				point = readPoint(parser);
				points.add(point);
			}
			else if (name.equals("tag"))
			{
				String id = readTag(parser);
				tags.add(id);
			}
			// always advance to the close tag of the current element
			skip(parser);
		}
		// Points and tags keep document order; either list may be empty.
		pathData.setPath(points);
		pathData.setTags(tags);
		return pathData;
	}

	// parses the next bus xml and returns a Stop item for a route
	private StopData readStop(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		// Leaves the parser on the <stop> start tag. Route-level stops carry coordinates, unlike
		// the tag-only stops inside <direction>.
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "stop");

		// read the xml attributes
		String tag					= 							parser.getAttributeValue(NAMESPACE, "tag");
		String stopID				=							parser.getAttributeValue(NAMESPACE, "stopId");
		String title				= 							parser.getAttributeValue(NAMESPACE, "title");
		double lat					= Utility.getDoubleFromString(			parser.getAttributeValue(NAMESPACE, "lat"));
		double lon					= Utility.getDoubleFromString(			parser.getAttributeValue(NAMESPACE, "lon"));

		return new StopData(tag, title, lat, lon, stopID);
	}
	// parses a <direction> tag of a route and returns its DirectionData
	private DirectionData readDirection(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "direction");

		// read the xml attributes
		String tag					= 							parser.getAttributeValue(NAMESPACE, "tag");
		String title				= 							parser.getAttributeValue(NAMESPACE, "title");
		String name					= 							parser.getAttributeValue(NAMESPACE, "name");
		boolean useForUI			= Utility.getBooleanFromString(			parser.getAttributeValue(NAMESPACE, "useForUI"));
		String branch				= 							parser.getAttributeValue(NAMESPACE, "branch");

		DirectionData directionData = new DirectionData(tag, title, name, branch, useForUI, null);
		List<String> stops = new ArrayList<>();

		// stops on the direction are stored as tags so read those here
		while (parser.next() != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
			{
				continue;
			}
			String tagName = parser.getName();
			if (tagName.equals("stop"))
			{
				// Null when the stop element has no tag attribute.
				String stopTag = 		parser.getAttributeValue(NAMESPACE, "tag");
				stops.add(stopTag);
			}
			// always advance to the close tag of the current element
			skip(parser);
		}

		// Stop tags keep document order; a direction without stops gets an empty list.
		directionData.setStops(stops);
		return directionData;
	}


	// parses a <route> tag and returns its paths, stops and directions
	private RouteConfigResultModel readRoute(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "route");

		RouteConfigResultModel routeConfigResultModel = new RouteConfigResultModel();
		List<PathData> paths = new ArrayList<>();
		PathData pathData;
		Map<String, StopData> stops = new HashMap<>();
		StopData stopData;
		List<DirectionData> directions = new ArrayList<>();

		// read the xml tags
		while (parser.next() != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
			{
				continue;
			}
			String name = parser.getName();

			if (name.equals("path"))
			{
				pathData = readPath(parser);
				paths.add(pathData);
			}
			else if (name.equals("stop"))
			{
				stopData = readStop(parser);
				// Stops are keyed by stop tag, so a repeated tag keeps only the last stop read.
				stops.put(stopData.getStopTag(), stopData);
				// readStop leaves the parser on the start tag, so this skip is needed before the
				// loop continues.
				skip(parser);
			}
			else if (name.equals("direction"))
			{
				// this parses a direction for all stops on the route
				directions.add(readDirection(parser));
			}
			else
			{
				skip(parser);
			}
		}

		// Each collection is empty, not null, when the route has no children of that kind.
		routeConfigResultModel.setRoutePaths(paths);
		routeConfigResultModel.setStops(stops);
		routeConfigResultModel.setDirections(directions);

		return routeConfigResultModel;
	}
	// parses the <body> of a route config feed and returns the last route found, or null
	private RouteConfigResultModel readRouteConfigBody(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		RouteConfigResultModel routeConfigResultModel = null;

		parser.require(XmlPullParser.START_TAG, NAMESPACE, "body");

		while (parser.next() != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
			{
				continue;
			}
			String name = parser.getName();
			if (name.equals("route"))
			{
				// With several <route> elements only the last is kept; null when there is none.
				routeConfigResultModel = readRoute(parser);
			}
			else
			{
				skip(parser);
			}
		}
		return routeConfigResultModel;
	}

	// parses the next bus route config xml, returns null on failure
	public RouteConfigResultModel parseRouteConfigPathByXML(String xmlData)
	{
		// Returns null for malformed XML, a first element other than <body>, or a body without
		// <route>.
		XmlPullParser parser = Xml.newPullParser();
		try
		{
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

			InputStream xmlInput = new ByteArrayInputStream(xmlData.getBytes());
			parser.setInput(xmlInput, "UTF-8");

			// advances to the body tag
			parser.nextTag();

			return readRouteConfigBody(parser);
		}
		catch (XmlPullParserException e)
		{
			Log.e("RocketMan", "Unable to parse results", e);
		}
		catch (IOException e)
		{
			Log.e("RocketMan", "Unable to parse results", e);
		}

		return null;
	}
}
