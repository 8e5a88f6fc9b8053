/*
 * Turns server responses into the app's record objects. Most inputs are XML; one comment feed is
 * JSON. Each public method parses the whole InputStream into a DOM tree, finds a container element
 * by tag name, walks its direct children, and copies attributes or text into new records. Those
 * records go into caller-supplied lists or into a caller-supplied record. Many children are
 * App_Data elements, where the Name attribute selects a field and the Value attribute supplies it.
 * The methods share no state, parser and number-format exceptions reach the caller, and no method
 * closes the stream it is given.
 */
package viewgood.ClassLibrary;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import viewgood.DataStructure.BillRecord;
import viewgood.DataStructure.ChannelClassRecord;
import viewgood.DataStructure.ChannelRecord;
import viewgood.DataStructure.ClassRecord;
import viewgood.DataStructure.CommentRecord;
import viewgood.DataStructure.LoadedRecord;
import viewgood.DataStructure.NoticeRecord;
import viewgood.DataStructure.PartRecord;
import viewgood.DataStructure.PointRecord;
import viewgood.DataStructure.PollFileRecord;
import viewgood.DataStructure.ProgramRecord;
import viewgood.DataStructure.ResourcePartRecord;
import viewgood.DataStructure.RichMediaRecord;
import viewgood.DataStructure.SRTFileRecord;
import viewgood.DataStructure.StreamRecord;
import viewgood.DataStructure.StreamStatusRecord;
import viewgood.DataStructure.UpdateRecord;
import viewgood.DataStructure.WatchForbiddenRecord;
import viewgood.DataStructure.WeatherRecord;

/**
 * Holds no fields, so one instance can serve any number of parses. Every method builds its own
 * DocumentBuilderFactory and DocumentBuilder on each call instead of sharing them.
 */
public class ParseXML {
	/**
	 * Appends one StreamStatusRecord for each stream element directly under the first streamlist
	 * element, in document order. It copies the id, name, url and state attributes. Records
	 * already in the caller's list are kept, because the list is never cleared here.
	 */
	public void ParseChannelStatusXML(InputStream inputStream, ArrayList<StreamStatusRecord> streamStatusArray) 
									   throws SAXException, IOException ,ParserConfigurationException {
		
		// The factory keeps its default settings, so it is not namespace-aware. Tag lookups below
		// therefore match the literal qualified name written in the XML.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    DocumentBuilder builder = factory.newDocumentBuilder();
	    // parse reads the whole stream before any lookup. Malformed XML throws SAXException here,
	    // before any record is created.
	    Document doc = builder.parse(inputStream);
	    
	    // getElementsByTagName searches the entire tree, so a streamlist nested at any depth is
	    // found. Only the first match in document order (item 0) is used.
	    NodeList streamlistList = doc.getElementsByTagName("streamlist");
		if (streamlistList!=null && streamlistList.getLength() > 0){
			
			// getChildNodes returns every direct child, including whitespace text nodes between
			// elements. That is why each child's name is tested before it is cast to Element.
			NodeList streamlistChild = streamlistList.item(0).getChildNodes();
			if(streamlistChild == null)
				return;
			
			for(int i = 0; i < streamlistChild.getLength(); ++i){
				Node _node = streamlistChild.item(i);
				String nodeName = _node.getNodeName();
				// Text and comment nodes report names such as #text, so they fail this test and
				// are never cast. Only real stream elements reach the Element cast.
				if(nodeName.equals("stream")){
					StreamStatusRecord streamRecord = new StreamStatusRecord();
				    Element node = (Element)_node;
				    
				    streamRecord.m_ID = node.getAttribute("id");
				    streamRecord.m_Name = node.getAttribute("name");
				    streamRecord.m_URL = node.getAttribute("url");
				    streamRecord.m_State = node.getAttribute("state");
				    streamStatusArray.add(streamRecord);
				}
			}
		}
	}	
	
	/**
	 * Builds one NoticeRecord per Notice element under the first NoticeList. Its App_Data children
	 * are read as Name/Value pairs: the Name attribute picks the field and the Value attribute
	 * fills it. Unknown Name keys are ignored, and a key repeated within one Notice overwrites the
	 * earlier value.
	 */
	public void ParseNoticeADIXML(InputStream inputStream,ArrayList<NoticeRecord> noticeArray) 
		throws SAXException, IOException, ParserConfigurationException{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();		
		Document doc = builder.parse(inputStream);
	
		NodeList NoticeListList = doc.getElementsByTagName("NoticeList");
		
		// With no NoticeList, or one without children, the method returns and leaves noticeArray
		// unchanged.
		if(NoticeListList == null || NoticeListList.getLength() == 0)
			return;
		
		// Only the first NoticeList in document order is walked; any later NoticeList elements are
		// not read.
		NodeList NoticeListChild = NoticeListList.item(0).getChildNodes();
		
		if(NoticeListChild == null || NoticeListChild.getLength() == 0)
			return;
		Element element=null;
		for(int i=0;i<NoticeListChild.getLength();i++){
			Node _node = NoticeListChild.item(i);
			String nodeName = _node.getNodeName();
			
			if(nodeName.equals("Notice")){
				// A Notice with no child nodes returns from the whole method. Notices after it are
				// not read, while those already appended stay in the list.
				NodeList NoticeList = NoticeListChild.item(i).getChildNodes();
				if(NoticeList == null || NoticeList.getLength() == 0)
					return;
				// The record is created before its children are scanned. A Notice whose children
				// include no matching App_Data still produces a record, with every field left at
				// its default.
				NoticeRecord noticeRecord = new NoticeRecord();
				for(int j=0;j<NoticeList.getLength();j++){
					Node _child = NoticeList.item(j);
					nodeName = _child.getNodeName();
					
					// Only App_Data children are cast to Element. The Name attribute is compared
					// with each known key in turn, and the first exact, case-sensitive match wins.
					if(nodeName.equals("App_Data")){
						element = (Element)NoticeList.item(j);
						
						if("Notice_ID".equals(element.getAttribute("Name")))
							noticeRecord.m_ID = element.getAttribute("Value");
						else if("DocTitle".equals(element.getAttribute("Name")))
							noticeRecord.m_Title = element.getAttribute("Value");
						else if("DocBody".equals(element.getAttribute("Name")))
							noticeRecord.m_Body = element.getAttribute("Value");
						else if("AvailableDays".equals(element.getAttribute("Name")))
							noticeRecord.m_AvailableDays = element.getAttribute("Value");
						else if("CreateDate".equals(element.getAttribute("Name")))
							noticeRecord.m_CreateDate = element.getAttribute("Value");
						else if("ModifyTime".equals(element.getAttribute("Name")))
							noticeRecord.m_ModifyTime = element.getAttribute("Value");
					}
				}

				noticeArray.add(noticeRecord);
			}
		}

	}
	/**
	 * Reads a two-level tree. Each class element directly under the first root element becomes a
	 * ChannelClassRecord carrying its name and id. Each channel element inside that class becomes
	 * a ChannelRecord in the class's m_ChannelArray. A class is appended only after all its
	 * channels are collected, so it enters the list with its full channel set.
	 */
	public void ParseChannelClassXML(InputStream inputStream, ArrayList<ChannelClassRecord> channelClassArray) 
	   throws SAXException, IOException ,ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();		
		Document doc = builder.parse(inputStream);
		
		// Tag matching is case-sensitive. Only a lowercase root element matches here, unlike the
		// capitalised Root used by the subtitle parser.
		NodeList rootList = doc.getElementsByTagName("root");
		if(rootList == null || rootList.getLength() == 0)
			return;
		
		NodeList rootListChild = rootList.item(0).getChildNodes();
		if(rootListChild == null || rootListChild.getLength() == 0)
			return;
		
		for(int i=0;i<rootListChild.getLength();i++){
			Node _node = rootListChild.item(i);
			String nodeName = _node.getNodeName();
			
			// Children named anything other than class, including whitespace text, are skipped.
			if(nodeName.equals("class")){
				ChannelClassRecord channelClassRecord = new ChannelClassRecord();
				
				Element node = (Element)rootListChild.item(i);
                
				channelClassRecord.m_Name = node.getAttribute("name");
				channelClassRecord.m_ID = node.getAttribute("id");
				
				NodeList channelClassList = rootListChild.item(i).getChildNodes();
				
				// A class element with no child nodes returns from the method. Classes appended
				// earlier remain, but this class and every class after it are not added.
				if(channelClassList == null || channelClassList.getLength() == 0)
					return;
				
				for(int j=0;j<channelClassList.getLength();j++){
					_node = channelClassList.item(j);
					nodeName = _node.getNodeName();
					
					// Inside a class, only channel elements produce records; other child elements
					// are ignored.
					if(nodeName.equals("channel")){
						ChannelRecord channelRecord = new ChannelRecord() ;
						Element _node2 = (Element)channelClassList.item(j);
						
						channelRecord.m_Name = _node2.getAttribute("name");
						channelRecord.m_ID = _node2.getAttribute("id");
						// The channel's stream attribute is stored as m_StreamURL without any
						// rewriting.
						channelRecord.m_StreamURL = _node2.getAttribute("stream");
						
						channelClassRecord.m_ChannelArray.add(channelRecord);
					}					
				}
				channelClassArray.add(channelClassRecord);
			}
		}
		
	}
	
	/**
	 * Fills the given UpdateRecord from the text of the first VersionCode, VersionName,
	 * DownloadURL and Info elements found anywhere in the document. Each tag is optional, and a
	 * missing tag leaves its field as it was, so the caller's initial values act as defaults.
	 */
	public void ParseUpdate(InputStream inputStream, UpdateRecord updateRecord) 
		    throws SAXException, IOException ,ParserConfigurationException{
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();		
		Document doc = builder.parse(inputStream);
		
		NodeList versionCodeList = doc.getElementsByTagName("VersionCode");
		if(versionCodeList != null && versionCodeList.getLength() != 0){
			// getFirstChild is expected to be the element's text node, so the tag must contain
			// text. Integer.parseInt needs a plain decimal: 42 gives 42. Text with surrounding
			// whitespace or letters throws NumberFormatException, which is unchecked and leaves
			// the method before the later fields are read.
			String strVersionCode = versionCodeList.item(0).getFirstChild().getNodeValue();
			updateRecord.m_VersionCode = Integer.parseInt(strVersionCode);
		}
		
		NodeList versionNameList = doc.getElementsByTagName("VersionName");
		if(versionNameList != null && versionNameList.getLength() != 0){
			// Only the first child node's value is taken. If the text is split into several nodes,
			// for example around a CDATA section, only the first piece is stored.
			updateRecord.m_VersionName = versionNameList.item(0).getFirstChild().getNodeValue();
		}		
		
		NodeList downloadURLList = doc.getElementsByTagName("DownloadURL");
		if(downloadURLList != null && downloadURLList.getLength() != 0){
			updateRecord.m_DownloadURL = downloadURLList.item(0).getFirstChild().getNodeValue();
		}		
		
		NodeList infoList = doc.getElementsByTagName("Info");
		if(infoList != null && infoList.getLength() != 0){
			updateRecord.m_UpdateInfo = infoList.item(0).getFirstChild().getNodeValue();
		}
	}
	
	/**
	 * Copies the text of known direct children of the first weathers element into weatherRecord,
	 * matching by element name. Unknown elements and whitespace text nodes match no branch and are
	 * ignored. Fields whose tags are absent keep their earlier values.
	 */
	public void ParseWeatherXML(InputStream inputStream, WeatherRecord weatherRecord) 
   throws SAXException, IOException ,ParserConfigurationException {
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();		
		Document doc = builder.parse(inputStream);
		
		NodeList weathersList = doc.getElementsByTagName("weathers");		
		if(weathersList == null || weathersList.getLength() == 0)
			return;

		// Only direct children are examined, so these tags must sit immediately inside weathers
		// and not deeper.
		NodeList weathersListChild = weathersList.item(0).getChildNodes();
		if(weathersListChild == null || weathersListChild.getLength() == 0)
			return;
		
		Node _node;
		String nodeName;
	    for (int i=0; i < weathersListChild.getLength(); i++) {
	        _node = weathersListChild.item(i);
	        
	        if(_node == null)
	        	return;
	        
	        nodeName = _node.getNodeName();
	        // Each matched element must contain text, because its first child's value is read
	        // directly. If a tag appears twice, the later occurrence overwrites the earlier one.
	        if("city".equals(nodeName))
	        	weatherRecord.m_City = _node.getFirstChild().getNodeValue();
	        else if("cityid".equals(nodeName))
	        	weatherRecord.m_CityID = _node.getFirstChild().getNodeValue();
	        else if("date_y".equals(nodeName))
	        	weatherRecord.m_Date = _node.getFirstChild().getNodeValue();
	        else if("weather".equals(nodeName))
	        	weatherRecord.m_Weather = _node.getFirstChild().getNodeValue();
	        else if("temperature".equals(nodeName))
	        	weatherRecord.m_Temperature = _node.getFirstChild().getNodeValue();
	        else if("img1".equals(nodeName))
	        	weatherRecord.m_ImageDay = _node.getFirstChild().getNodeValue();
	        else if("img2".equals(nodeName))
	        	weatherRecord.m_ImageNight = _node.getFirstChild().getNodeValue();	        
	    }

	}
	
	/**
	 * Parses two independent lists from one document. File elements under the first
	 * CarouselFileList go to pollFileArray with their timing fields. File elements under the first
	 * FillFileList go to fillFileArray with only FileID, Duration and FileName. A File may hold an
	 * EpisodeList whose Episode elements each become a StreamRecord with a rewritten HTTP URL. The
	 * carousel list is always processed before the fill list is looked up.
	 */
	public void ParsePollFileXML(InputStream inputStream, ArrayList<PollFileRecord> pollFileArray,
			                       ArrayList<PollFileRecord> fillFileArray)
		     throws SAXException, IOException ,ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();		
		Document doc = builder.parse(inputStream);
		
		NodeList CarouselFileListList = doc.getElementsByTagName("CarouselFileList");
		
		// Without a CarouselFileList the method returns before looking for FillFileList.
		// fillFileArray then stays unchanged even if the document contains a fill list.
		if(CarouselFileListList == null || CarouselFileListList.getLength() == 0)
			return;
				
		NodeList CarouselFileListChild  = CarouselFileListList.item(0).getChildNodes();
		
		Element element = null;
		Node _node;
		String nodeName;
		
		// _node and nodeName are reused by the nested loops below. Each loop reassigns them before
		// testing, so this outer loop reads a fresh value on every iteration.
		for(int i=0;i<CarouselFileListChild.getLength();i++){		
			_node = CarouselFileListChild.item(i);
			nodeName = _node.getNodeName();
			
			if(nodeName.equals("File")){
				
				NodeList fileList = CarouselFileListChild.item(i).getChildNodes();
				
				// An empty File breaks out of the carousel loop. The remaining carousel files are
				// skipped, but parsing continues with the fill list.
				if(fileList == null || fileList.getLength() == 0)
					break;
				
				// One PollFileRecord per File element. It is appended after all of its children,
				// including its episodes, have been read.
				PollFileRecord pollFileRecord = new PollFileRecord(); 
				
				for(int j=0;j<fileList.getLength();j++){
					_node = fileList.item(j);
					nodeName= _node.getNodeName();
					
					// App_Data and EpisodeList are tested with two separate ifs. nodeName holds a
					// single name at this point, so at most one of them matches.
					if(nodeName.equals("App_Data")){
						element = (Element)fileList.item(j);
						
						// Name keys not listed here are ignored, and a repeated key overwrites its
						// earlier value. All values are stored as raw strings, without parsing.
						if("FileID".equals(element.getAttribute("Name")))
							pollFileRecord.m_FileID = element.getAttribute("Value");
						else if("CatID".equals(element.getAttribute("Name")))
							pollFileRecord.m_CatID = element.getAttribute("Value");
						else if("BeginTime".equals(element.getAttribute("Name")))
							pollFileRecord.m_BeginTime = element.getAttribute("Value");
						else if("EndTime".equals(element.getAttribute("Name")))
							pollFileRecord.m_EndTime = element.getAttribute("Value");
						else if("NowBeginTime".equals(element.getAttribute("Name")))
							pollFileRecord.m_NowBeginTime = element.getAttribute("Value");
						else if("NowEndTime".equals(element.getAttribute("Name")))
							pollFileRecord.m_NowEndTime = element.getAttribute("Value");
						else if("Duration".equals(element.getAttribute("Name")))
							pollFileRecord.m_Duration = element.getAttribute("Value");
						else if("FileName".equals(element.getAttribute("Name")))
							pollFileRecord.m_FileName = element.getAttribute("Value");
					}
					
					if(nodeName.equals("EpisodeList")){
						NodeList EpisodeList = fileList.item(j).getChildNodes();  
						// An empty EpisodeList breaks out of this File's child loop. App_Data
						// elements that follow it inside the same File are not read, yet the
						// record is still appended below.
						if(EpisodeList == null || EpisodeList.getLength() == 0)
							break;
						
						for(int k=0;k<EpisodeList.getLength();k++){
							_node = EpisodeList.item(k);
							nodeName = _node.getNodeName();
							
							if(nodeName.equals("Episode")){
								
								NodeList episodeData = EpisodeList.item(k).getChildNodes();
								// An Episode with no children breaks out of the episode loop. That
								// episode and the episodes after it in this EpisodeList are
								// dropped.
								if(episodeData == null || episodeData.getLength() == 0)
									break;
								
								// One StreamRecord per Episode element. It is appended even when
								// no Stream_HTTP_URL entry is found, in which case m_mp4URL keeps
								// its default.
								StreamRecord streamRecord = new StreamRecord(); 
								
								for(int l=0;l<episodeData.getLength();l++){
									_node = episodeData.item(l);
									nodeName = _node.getNodeName();
									
									if(nodeName.equals("App_Data")){
										element = (Element)episodeData.item(l);
										if("Stream_HTTP_URL".equals(element.getAttribute("Name"))){
											streamRecord.m_mp4URL = element.getAttribute("Value");	
											// replaceAll treats its pattern as a regex, but
											// HTTP_MP4 has no special characters, so every literal
											// occurrence is swapped. For example, a path segment
											// /HTTP_MP4/a.mp4 becomes /HTTP_VOD/a.mp4.
											streamRecord.m_mp4URL = streamRecord.m_mp4URL.replaceAll("HTTP_MP4","HTTP_VOD");
										}
									}
								}
								pollFileRecord.m_StreamArray.add(streamRecord);
							}
						}
					}
				}

				pollFileArray.add(pollFileRecord);
			}
		}	
		
		// The second lookup runs on the same parsed document, so the stream is not read again.
		NodeList FillFileListList = doc.getElementsByTagName("FillFileList");
		
		if(FillFileListList == null || FillFileListList.getLength() == 0)
			return;
				
		// Only the first FillFileList is walked, in document order.
		NodeList FillFileListChild  = FillFileListList.item(0).getChildNodes();
		
		Element element2 = null;
		Node _node2;
		String nodeName2;
		
		for(int i=0;i<FillFileListChild.getLength();i++){		
			_node2 = FillFileListChild.item(i);
			nodeName2 = _node2.getNodeName();
			
			if(nodeName2.equals("File")){
				
				NodeList fileList2 = FillFileListChild.item(i).getChildNodes();
				
				// Unlike the carousel loop, an empty File here returns from the method. The fill
				// list ends at that point.
				if(fileList2 == null || fileList2.getLength() == 0)
					return;
				
				PollFileRecord fillFileRecord = new PollFileRecord(); 
				
				for(int j=0;j<fileList2.getLength();j++){
					_node2 = fileList2.item(j);
					nodeName2= _node2.getNodeName();
					
					if(nodeName2.equals("App_Data")){
						element2 = (Element)fileList2.item(j);
						
						// Only three Name keys are read for fill files. Timing keys such as
						// BeginTime are ignored even if present, so those fields keep their
						// defaults.
						if("FileID".equals(element2.getAttribute("Name")))
							fillFileRecord.m_FileID = element2.getAttribute("Value");				
						else if("Duration".equals(element2.getAttribute("Name")))
							fillFileRecord.m_Duration = element2.getAttribute("Value");
						else if("FileName".equals(element2.getAttribute("Name")))
							fillFileRecord.m_FileName = element2.getAttribute("Value");
					}
					
					if(nodeName2.equals("EpisodeList")){
						NodeList EpisodeList = fileList2.item(j).getChildNodes();  
						// An empty EpisodeList breaks out of this File's child loop, just as in
						// the carousel section. The record is still appended.
						if(EpisodeList == null || EpisodeList.getLength() == 0)
							break;
						
						for(int k=0;k<EpisodeList.getLength();k++){
							_node2 = EpisodeList.item(k);
							nodeName2 = _node2.getNodeName();
							
							if(nodeName2.equals("Episode")){
								
								NodeList episodeData = EpisodeList.item(k).getChildNodes();
								if(episodeData == null || episodeData.getLength() == 0)
									break;
								
								StreamRecord streamRecord = new StreamRecord(); 
								
								for(int l=0;l<episodeData.getLength();l++){
									_node2 = episodeData.item(l);
									nodeName2 = _node2.getNodeName();
									
									if(nodeName2.equals("App_Data")){
										element2 = (Element)episodeData.item(l);
										if("Stream_HTTP_URL".equals(element2.getAttribute("Name"))){
											streamRecord.m_mp4URL = element2.getAttribute("Value");
											// Fill-file episodes get the same literal HTTP_MP4 to
											// HTTP_VOD swap as carousel episodes.
											streamRecord.m_mp4URL = streamRecord.m_mp4URL.replaceAll("HTTP_MP4","HTTP_VOD");
										}
									}
								}
								fillFileRecord.m_StreamArray.add(streamRecord);
							}
						}
					}
				}
				
				fillFileArray.add(fillFileRecord);
			}
		}	
	}
	
	/**
	 * Each Text element directly under the first Root element becomes an SRTFileRecord built from
	 * its Name, Url, ExtName and ExtId attributes. Other children are skipped, and records are
	 * appended in document order.
	 */
	public void ParseSRTXML(InputStream inputStream, ArrayList<SRTFileRecord> srtFileArray) 
    throws SAXException, IOException ,ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();		
		Document doc = builder.parse(inputStream);
		
		NodeList RootList = doc.getElementsByTagName("Root");
		if(RootList == null || RootList.getLength() == 0)
			return;
		
		
		NodeList RootListChild  = RootList.item(0).getChildNodes();
		
		if(RootListChild == null || RootListChild.getLength() == 0)
			return;
		
		Element element = null;
		Node _node;
		String nodeName;
		
		for(int i=0;i<RootListChild.getLength();i++){
			_node = RootListChild.item(i);
			if(_node == null)
			     break;
			
			nodeName = _node.getNodeName();
			
			// Only Text elements are cast, so whitespace nodes between them are skipped without a
			// cast.
			if(nodeName.equals("Text")){
				  SRTFileRecord srtFileRecord = new SRTFileRecord();
				  // Attribute names are matched case-sensitively. Url and ExtId must be spelled
				  // exactly so, and url or ExtID would be read as absent.
				  element = (Element)RootListChild.item(i);
				  srtFileRecord.m_Name = element.getAttribute("Name");
				  srtFileRecord.m_URL = element.getAttribute("Url");
				  srtFileRecord.m_ExtName = element.getAttribute("ExtName");
				  srtFileRecord.m_ExtID = element.getAttribute("ExtId");
				  srtFileArray.add(srtFileRecord);														
			}
		}
	}

	/**
	 * Returns the text of the first StreamURL element when the first Result element's text is
	 * exactly true. Every other outcome returns the string false instead of null, including a
	 * missing Result or a missing StreamURL, so callers test for that literal.
	 */
	public String ParseLoadedURLXML(InputStream inputStream) 
    throws SAXException, IOException ,ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();		
		Document doc = builder.parse(inputStream);
		
		NodeList ResultList  = doc.getElementsByTagName("Result");
		if(ResultList == null || ResultList.getLength() == 0)
			return "false";
		
		Node _node = ResultList.item(0);
		String Result = _node.getFirstChild().getNodeValue();
		// The comparison is exact and case-sensitive. True, TRUE, or true with surrounding
		// whitespace all take the false path.
		if(Result.equals("true")){
			
			NodeList streamUrlList = doc.getElementsByTagName("StreamURL");
			if(streamUrlList == null || streamUrlList.getLength() == 0)
				return "false";
			
			Node node = streamUrlList.item(0);
			// Only the first StreamURL element's first child value is returned, with no trimming.
			return node.getFirstChild().getNodeValue();
			}
		else
			return "false";
		
	}	
	/**
	 * Returns the raw text of the first IsShowClock element, or the string 0 when the tag is
	 * absent. The text is neither validated nor trimmed, so interpreting it is left to the caller.
	 */
	public String IsShowSysTimeXML(InputStream inputStream) 
    throws SAXException, IOException ,ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();		
		Document doc = builder.parse(inputStream);
		
		
		NodeList IsShowClockList  = doc.getElementsByTagName("IsShowClock");
		if(IsShowClockList  == null || IsShowClockList.getLength() == 0)
			return "0";
		String isShowSysTime = IsShowClockList.item(0).getFirstChild().getNodeValue();
		return isShowSysTime;
	}
	
	/**
	 * Returns the first ApplicationPath element's text unchanged, or the literal viewgood when
	 * that tag is missing.
	 */
	public String GetVDirADIXML(InputStream inputStream) 
    throws SAXException, IOException ,ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();		
		Document doc = builder.parse(inputStream);
		
		NodeList ApplicationPathList  = doc.getElementsByTagName("ApplicationPath");
		if(ApplicationPathList  == null || ApplicationPathList.getLength() == 0)
			return "viewgood";
		
		String Path = ApplicationPathList.item(0).getFirstChild().getNodeValue();
		return Path;
	}
	
	/**
	 * Returns the first ServeceTime element's text without parsing it. When the tag is missing, a
	 * fixed fallback timestamp string is returned instead of null, so callers receive a string in
	 * that case too.
	 */
	public String GetSystemDateTimeADIXML(InputStream inputStream) 
    throws SAXException, IOException ,ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();		
		Document doc = builder.parse(inputStream);
		
		NodeList beijingDate =  doc.getElementsByTagName("ServeceTime");
		if(beijingDate  == null || beijingDate.getLength() == 0)
			return "1999-1-1 1:1:1";
		
		String strDate = beijingDate.item(0).getFirstChild().getNodeValue();
		return strDate;
	}
	public void ParseLiveClassADIXML(){
		
	}
	
	/**
	 * Parses an ad task list into RichMediaRecords and returns the last PackageDuration seen in a
	 * pre-roll package, or 0. Each AdType element under the first AdTaskList whose Name attribute
	 * equals 广告类型 is routed by its value attribute to one of six branches. Every branch walks
	 * AdPackage, then AdList, then App_Data pairs, filling one RichMediaRecord per AdList. The
	 * branches differ in m_nADType, which media types they drop, and how they treat start type,
	 * colours, effects and URLs.
	 */
	public int ParseADXML(InputStream inputStream, ArrayList<RichMediaRecord> richMediaArray)
	   throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();		
		Document doc = builder.parse(inputStream);
		
		// Any Error element anywhere in the document cuts the parse short. The first Msg element's
		// text is logged and 0 is returned with richMediaArray unchanged, so such a document must
		// contain a Msg element with text.
		NodeList ErrorList = doc.getElementsByTagName("Error");
		if(ErrorList != null && ErrorList.getLength() != 0){		
			NodeList ErrorMsg = doc.getElementsByTagName("Msg");
			String Msg;
			Msg = ErrorMsg.item(0).getFirstChild().getNodeValue();
			Log.d("获取广告错误信息：", Msg);
			return 0;
		}
		
		// Only the first AdTaskList is walked. AdType elements are expected to be its direct
		// children.
		NodeList AdTaskListList = doc.getElementsByTagName("AdTaskList");
		if(AdTaskListList == null || AdTaskListList.getLength() == 0)
			return 0;
		NodeList AdTaskListChild = AdTaskListList.item(0).getChildNodes();
		if(AdTaskListChild == null || AdTaskListChild.getLength() == 0)
			return 0;
		
		Node _node;
		String nodeName;
		// playIndex is shared by all branches. Every ADID in the document takes the next number as
		// m_nID, whatever its ad type: two pre-roll ads followed by one pause ad get 0, 1 and 2.
		int playIndex = 0;
		// nDuration is written only in the pre-roll branch. With several pre-roll packages the
		// last PackageDuration read wins, and it is returned unscaled, unlike the per-ad Duration
		// fields, which are divided by 1000.
		int nDuration = 0;
		for(int i=0;i<AdTaskListChild.getLength();i++){
			_node = AdTaskListChild.item(i);
			nodeName = _node.getNodeName();
			
			if(nodeName.equals("AdType")){
				Element AdTypeElement = (Element)AdTaskListChild.item(i);
				// The lowercase value attribute holds the insertion type. The capitalised Name
				// attribute must equal 广告类型 for the element to be used at all; any other AdType
				// element is skipped by continue.
				String InsertPlayType = AdTypeElement.getAttribute("value");
				
				if(!"广告类型".equals(AdTypeElement.getAttribute("Name")))
					continue;
				
				// Pre-roll branch (片前). m_nADType 0 and m_nMode 0 are set on every App_Data. Text
				// (文字) and SWF ads are dropped through adHaveResource, and PackageDuration is
				// captured for the return value.
				if("片前".equals(InsertPlayType)){
					NodeList AdPackageList = AdTaskListChild.item(i).getChildNodes();
					for(int j=0;j<AdPackageList.getLength();j++){
						_node = AdPackageList.item(j);
						nodeName = _node.getNodeName();
						
						if(nodeName.equals("AdPackage")){
							NodeList AdPackageData = AdPackageList.item(j).getChildNodes();
							// TaskID and PackageGuid belong to the package and are copied into
							// each record when its AdList is reached. They must therefore appear
							// as App_Data before the AdList in document order; an AdList seen
							// first gets empty strings.
							String TaskID = "";
							String PackageGuid = "";
							
							for(int k=0;k<AdPackageData.getLength();k++){
								_node = AdPackageData.item(k);
								nodeName = _node.getNodeName();
								
								if(nodeName.equals("App_Data")){
									Element PackageElement = (Element)AdPackageData.item(k);
									if("PackageDuration".equals(PackageElement.getAttribute("Name")))
										nDuration = Integer.parseInt(PackageElement.getAttribute("Value"));
									else if("TaskID".equals(PackageElement.getAttribute("Name")))
										TaskID = ((Element)AdPackageData.item(k)).getAttribute("Value");
									else if("PackageGuid".equals(PackageElement.getAttribute("Name")))
										PackageGuid = PackageElement.getAttribute("Value");	
								}
								else if(nodeName.equals("AdList")){
									RichMediaRecord richMedia = new RichMediaRecord();
									richMedia.m_strTaskID = TaskID;
									richMedia.m_strPackageGuid = PackageGuid;
									NodeList AdList = AdPackageData.item(k).getChildNodes();
									// adHaveResource starts true and is cleared by certain AdType
									// values. The record is still filled in full, but it is
									// appended only while the flag stays true.
									boolean adHaveResource = true;
									
									for(int l=0;l<AdList.getLength();l++){
										_node = AdList.item(l);
										nodeName = _node.getNodeName();
										if(nodeName.equals("App_Data")){
											Element adElement = (Element)AdList.item(l);
											// These fixed fields are reassigned on every App_Data,
											// which sets them as soon as one App_Data exists. An
											// AdList with no App_Data keeps the record's defaults
											// and is still appended.
											richMedia.m_bIsAD = true;
											richMedia.m_nMode = 0;
											richMedia.m_nADType = 0;
											
											// ADID becomes m_nResourceID and also takes the next
											// playIndex as m_nID. An ad without ADID consumes no
											// index and keeps the default m_nID.
											if("ADID".equals(adElement.getAttribute("Name"))){
												richMedia.m_nResourceID = Integer.parseInt(adElement.getAttribute("Value"));										
												richMedia.m_nID = playIndex;
												playIndex++;
											}
											else if("AdType".equals(adElement.getAttribute("Name"))){
												
												// AdType maps the type value to m_nMediaType: video
												// file 0, image 1, text 2, SWF 3, live stream 4,
												// clip file 5. An unrecognised value leaves
												// m_nMediaType unchanged and keeps the record.
												if("视频文件".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMediaType = 0;
												}
												else if("文字".equals(adElement.getAttribute("Value"))){
													adHaveResource = false;
													richMedia.m_nMediaType = 2;
												}
												else if("图片".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMediaType = 1;
												}
												else if("直播流".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMediaType = 4;
												}
												else if("拆条文件".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMediaType = 5;
												}
												else if("SWF".equals(adElement.getAttribute("Value"))){
													adHaveResource = false;
													richMedia.m_nMediaType = 3;
												}
											}
											else if ("URL".equals(adElement.getAttribute("Name")))
												richMedia.m_strLinkURL = adElement.getAttribute("Value");
											else if ("PackageStartType".equals(adElement.getAttribute("Name")))
												richMedia.m_nStartTimeType = 0;
											else if ("PackageStartTime".equals(adElement.getAttribute("Name"))){
												// The original start time string is kept in
												// m_strOrgStartTime, while m_fStartTime is forced to
												// 0.
												richMedia.m_fStartTime = 0;
												richMedia.m_strOrgStartTime = adElement.getAttribute("Value");											
											}
											else if ("Duration".equals(adElement.getAttribute("Name")))
												richMedia.m_nDuration = Integer.parseInt(adElement.getAttribute("Value"))/1000;
											else if ("Text".equals(adElement.getAttribute("Name")))
												richMedia.m_strText = adElement.getAttribute("Value");
											else if ("Stream_HTTP_URL".equals(adElement.getAttribute("Name"))){
												// The same HTTP URL feeds both the image URL, stored
												// as given, and the play URL, which gets the
												// HTTP_MP4 to HTTP_VOD swap.
												richMedia.m_strImageURL = adElement.getAttribute("Value");
												richMedia.m_strPlayURL = adElement.getAttribute("Value");
												richMedia.m_strPlayURL = richMedia.m_strPlayURL.replaceAll("HTTP_MP4","HTTP_VOD");
												
													// The initial video position is cut from the play
													// URL between StartTime= and the next comma; the
													// offset 10 skips the ten characters of StartTime=.
													// For ...StartTime=120,End=... the substring is 120.
													// The search is case-sensitive and runs after the
													// swap. The digits must form a valid int or parseInt
													// throws. Without a later comma, m_nVideoInitPos is
													// left unchanged.
													int nStartPos = richMedia.m_strPlayURL.indexOf("StartTime=");		
													if(nStartPos != -1){
														int nEndPos = richMedia.m_strPlayURL.indexOf(",", nStartPos);
														if(nEndPos != -1)						
															richMedia.m_nVideoInitPos = Integer.parseInt(richMedia.m_strPlayURL.substring(nStartPos+10,nEndPos));														
													}
											}
											else if ("Stream_HLS_M3U8_URL".equals(adElement.getAttribute("Name"))){
												// The HLS address is stored as given, with no swap
												// or position extraction.
												richMedia.m_strM3u8PlayURL = adElement.getAttribute("Value");												
											}
											else if ("Direction".equals(adElement.getAttribute("Name"))){
												// The 0 test is a separate if, not part of the chain
												// below, so 0 sets scroll mode 0 and then matches
												// nothing further. The chain maps Left, Right, Down
												// and Up; any other value leaves the previous mode.
												if("0".equals(adElement.getAttribute("Value"))){
													richMedia.m_nScrollMode = 0;	
												}
												if("Left".equals(adElement.getAttribute("Value")))
													richMedia.m_nScrollMode = 1;
												else if("Right".equals(adElement.getAttribute("Value")))
													richMedia.m_nScrollMode = 2;
												else if("Down".equals(adElement.getAttribute("Value")))
													richMedia.m_nScrollMode = 5;
												else if("Up".equals(adElement.getAttribute("Value")))
													richMedia.m_nScrollMode = 6;
											}
											else if ("Speed".equals(adElement.getAttribute("Name"))){
												// Speed is stored in m_nScrollDuration as a plain
												// integer, without scaling.
												richMedia.m_nScrollDuration = Integer.parseInt(adElement.getAttribute("Value"));		
											}
											else if ("PositionLeft".equals(adElement.getAttribute("Name"))){
												// Positions arrive as two integers joined by a dot,
												// and the dot is escaped because split takes a
												// regex. For 120.45, left is 120 and top is 45. A
												// value with no dot gives one element, so reading
												// index 1 throws ArrayIndexOutOfBoundsException.
												String[] strXYpos = adElement.getAttribute("Value").split("\\.");
												richMedia.m_nViewLeft = Integer.parseInt(strXYpos[0]);
												richMedia.m_nViewTop = Integer.parseInt(strXYpos[1]);												
											}
											else if ("PositionRight".equals(adElement.getAttribute("Name"))){
												// PositionRight uses the same x.y format for the
												// right and bottom edges: 640.360 gives right 640
												// and bottom 360.
												String[] strXYpos = adElement.getAttribute("Value").split("\\.");
												richMedia.m_nViewRight = Integer.parseInt(strXYpos[0]);
												richMedia.m_nViewBottom = Integer.parseInt(strXYpos[1]);													
											}
										}
									}
									// A dropped record still consumed a playIndex if it had an
									// ADID. The m_nID values of the kept records can therefore
									// have gaps, for example 0 and 2.
									if(adHaveResource)
										richMediaArray.add(richMedia);
								}
							}
						}
					}
				}
				else if("片中".equals(InsertPlayType)){
					NodeList AdPackageList = AdTaskListChild.item(i).getChildNodes();
					for(int j=0;j<AdPackageList.getLength();j++){
						_node = AdPackageList.item(j);
						nodeName = _node.getNodeName();
						
						if(nodeName.equals("AdPackage")){
							NodeList AdPackageData = AdPackageList.item(j).getChildNodes();
							String TaskID = "";
							String PackageGuid = "";
							
							for(int k=0;k<AdPackageData.getLength();k++){
								_node = AdPackageData.item(k);
								nodeName = _node.getNodeName();
								
								// Only TaskID and PackageGuid are read at package level here.
								// PackageDuration entries are ignored, so the return value is not
								// affected.
								if(nodeName.equals("App_Data")){
									Element PackageElement = (Element)AdPackageData.item(k);
									if("TaskID".equals(PackageElement.getAttribute("Name")))
										TaskID = ((Element)AdPackageData.item(k)).getAttribute("Value");
									else if("PackageGuid".equals(PackageElement.getAttribute("Name")))
										PackageGuid = PackageElement.getAttribute("Value");	
								}
								else if(nodeName.equals("AdList")){
									RichMediaRecord richMedia = new RichMediaRecord();
									richMedia.m_strTaskID = TaskID;
									richMedia.m_strPackageGuid = PackageGuid;
									NodeList AdList = AdPackageData.item(k).getChildNodes();
									boolean adHaveResource = true;
									
									for(int l=0;l<AdList.getLength();l++){
										_node = AdList.item(l);
										nodeName = _node.getNodeName();
										if(nodeName.equals("App_Data")){
											Element adElement = (Element)AdList.item(l);
											richMedia.m_bIsAD = true;
											// m_nMode is not reset on each App_Data here. Only an
											// Effects entry changes it; otherwise it keeps the
											// record's default.
											richMedia.m_nADType = 1;
											if("ADID".equals(adElement.getAttribute("Name"))){
												richMedia.m_nResourceID = Integer.parseInt(adElement.getAttribute("Value"));										
												richMedia.m_nID = playIndex;
												playIndex++;
											}
											else if("AdType".equals(adElement.getAttribute("Name"))){
												// Text is kept in this branch, unlike pre-roll. The
												// clip-file test comes second, but the order has no
												// effect because each value matches at most one
												// branch.
												if("视频文件".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMediaType = 0;
												}
												else if ("拆条文件".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMediaType = 5;
												}
												else if("文字".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMediaType = 2;
												}
												else if("图片".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMediaType = 1;
												}
												else if("直播流".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMediaType = 4;
												}
												else if("SWF".equals(adElement.getAttribute("Value"))){
													adHaveResource = false;
													richMedia.m_nMediaType = 3;
												}
											}
											else if ("URL".equals(adElement.getAttribute("Name")))
												richMedia.m_strLinkURL = adElement.getAttribute("Value");
											else if ("PackageStartType".equals(adElement.getAttribute("Name")))
												richMedia.m_nStartTimeType = Integer.parseInt(adElement.getAttribute("Value"));
											else if ("PackageStartTime".equals(adElement.getAttribute("Name")))
												richMedia.m_strOrgStartTime = adElement.getAttribute("Value");											
											else if ("Duration".equals(adElement.getAttribute("Name")))
												richMedia.m_nDuration = Integer.parseInt(adElement.getAttribute("Value"))/1000;
											else if ("Text".equals(adElement.getAttribute("Name"))){
												richMedia.m_strText = adElement.getAttribute("Value");
											}
											else if ("Stream_HTTP_URL".equals(adElement.getAttribute("Name"))){
												// As in pre-roll, the image URL keeps the original
												// text while the play URL gets the HTTP_MP4 swap and
												// the StartTime extraction below.
												richMedia.m_strImageURL = adElement.getAttribute("Value");
												richMedia.m_strPlayURL = adElement.getAttribute("Value");
												richMedia.m_strPlayURL = richMedia.m_strPlayURL.replaceAll("HTTP_MP4","HTTP_VOD");
												
													int nStartPos = richMedia.m_strPlayURL.indexOf("StartTime=");		
													if(nStartPos != -1){
														int nEndPos = richMedia.m_strPlayURL.indexOf(",", nStartPos);
														if(nEndPos != -1)						
															richMedia.m_nVideoInitPos = Integer.parseInt(richMedia.m_strPlayURL.substring(nStartPos+10,nEndPos));
														
													}
											}
											else if ("Stream_HLS_M3U8_URL".equals(adElement.getAttribute("Name"))){
												richMedia.m_strM3u8PlayURL = adElement.getAttribute("Value");												
											}
											else if ("FontColor".equals(adElement.getAttribute("Name"))){
												// An empty FontColor selects -1 instead of being
												// parsed, so blank values do not throw in this
												// branch.
												if(adElement.getAttribute("Value").equals("")){
													richMedia.m_nTextColor = -1;
												}
												else{
													// Worked example: 16711680 minus 16777216 gives
													// -65536. Inputs are not masked first, so only
													// values from 0 to 16777215 land in the opaque
													// range.
													int nFontColor = Integer.parseInt(adElement.getAttribute("Value"));
													// subtracting 0x01000000 makes an RGB value fully opaque
													richMedia.m_nTextColor = nFontColor - 16777216;
												}
											}
											else if ("BackColor".equals(adElement.getAttribute("Name"))){
												if(adElement.getAttribute("Value").equals("")){
													// An empty BackColor falls back to a fixed constant.
													// Otherwise the parsed integer is stored as is, with
													// no opacity adjustment, unlike FontColor.
													richMedia.m_nBGColor = 1996488704;
												}
												else{
													int nBGColor = Integer.parseInt(adElement.getAttribute("Value"));
													richMedia.m_nBGColor = nBGColor;
												}
											}
											else if ("Alpha".equals(adElement.getAttribute("Name"))){
												// Alpha is a percentage turned into an inverted
												// value from 0 to 255: 100 minus the input, then
												// times 255 over 100 with integer division. 30 gives
												// 70*255/100 = 178; 0 gives 255 and 100 gives 0.
												// Inputs outside 0 to 100 fall outside that range.
												int nAlpha = Integer.parseInt(adElement.getAttribute("Value"));
												nAlpha = 100 - nAlpha;
												nAlpha = nAlpha*255/100;
												richMedia.m_nBGAlpha = nAlpha;												
											}
											else if ("Direction".equals(adElement.getAttribute("Name"))){
												if("0".equals(adElement.getAttribute("Value"))){
													richMedia.m_nScrollMode = 0;	
												}
												if("Left".equals(adElement.getAttribute("Value")))
													richMedia.m_nScrollMode = 1;
												else if("Right".equals(adElement.getAttribute("Value")))
													richMedia.m_nScrollMode = 2;
												else if("Down".equals(adElement.getAttribute("Value")))
													richMedia.m_nScrollMode = 5;
												else if("Up".equals(adElement.getAttribute("Value")))
													richMedia.m_nScrollMode = 6;												
											}
											else if ("Speed".equals(adElement.getAttribute("Name"))){
												richMedia.m_nScrollDuration = Integer.parseInt(adElement.getAttribute("Value"));												
											}
											else if ("PositionLeft".equals(adElement.getAttribute("Name"))){
												// Same x.y position format as pre-roll; a value
												// without a dot throws when index 1 is read.
												String[] strXYpos = adElement.getAttribute("Value").split("\\.");
												richMedia.m_nViewLeft = Integer.parseInt(strXYpos[0]);
												richMedia.m_nViewTop = Integer.parseInt(strXYpos[1]);														
											}
											else if ("PositionRight".equals(adElement.getAttribute("Name"))){
												String[] strXYpos = adElement.getAttribute("Value").split("\\.");
												richMedia.m_nViewRight = Integer.parseInt(strXYpos[0]);
												richMedia.m_nViewBottom = Integer.parseInt(strXYpos[1]);													
											}	
											else if ("Effects".equals(adElement.getAttribute("Name"))){
												// Effects selects m_nMode: Block gives 0 and Across
												// gives 1. Any other value leaves the mode
												// unchanged.
												if("Block".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMode = 0;
												}
												else if("Across".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMode = 1;
												}
											}
										}
									}
									
									if(adHaveResource)
										richMediaArray.add(richMedia);
								}
							}
						}
					}
				}
				else if("暂停".equals(InsertPlayType)){
					NodeList AdPackageList = AdTaskListChild.item(i).getChildNodes();					
					for(int j=0;j<AdPackageList.getLength();j++){
						_node = AdPackageList.item(j);
						nodeName = _node.getNodeName();
						
						if(nodeName.equals("AdPackage")){
							NodeList AdPackageData = AdPackageList.item(j).getChildNodes();
							String TaskID = "";
							String PackageGuid = "";
							
							for(int k=0;k<AdPackageData.getLength();k++){
								_node = AdPackageData.item(k);
								nodeName = _node.getNodeName();
								
								if(nodeName.equals("App_Data")){
									Element PackageElement = (Element)AdPackageData.item(k);
									if("TaskID".equals(PackageElement.getAttribute("Name")))
										TaskID = ((Element)AdPackageData.item(k)).getAttribute("Value");
									else if("PackageGuid".equals(PackageElement.getAttribute("Name")))
										PackageGuid = PackageElement.getAttribute("Value");	
								}
								else if(nodeName.equals("AdList")){
									RichMediaRecord richMedia = new RichMediaRecord();
									richMedia.m_strTaskID = TaskID;
									richMedia.m_strPackageGuid = PackageGuid;
									NodeList AdList = AdPackageData.item(k).getChildNodes();
									boolean adHaveResource = true;
									
									for(int l=0;l<AdList.getLength();l++){
										_node = AdList.item(l);
										nodeName = _node.getNodeName();
										if(nodeName.equals("App_Data")){
											Element adElement = (Element)AdList.item(l);
											richMedia.m_bIsAD = true;
											richMedia.m_nADType = 3;
											if("ADID".equals(adElement.getAttribute("Name"))){
												richMedia.m_nResourceID = Integer.parseInt(adElement.getAttribute("Value"));											
												richMedia.m_nID = playIndex;
												playIndex++;
											}
											else if("AdType".equals(adElement.getAttribute("Name"))){
												if("视频文件".equals(adElement.getAttribute("Value"))){
													adHaveResource = false;
													richMedia.m_nMediaType = 0;
												}
												else if ("拆条文件".equals(adElement.getAttribute("Value"))){
													adHaveResource = false;
													// Dropped types still set m_nMediaType, here 0 for
													// clips and live streams as well. Those records are
													// never appended, so the value is not seen.
													richMedia.m_nMediaType = 0;
												}
												else if("文字".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMediaType = 2;
												}
												else if("图片".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMediaType = 1;
												}
												else if("直播流".equals(adElement.getAttribute("Value"))){
													adHaveResource = false;
													richMedia.m_nMediaType = 0;
												}
												else if("SWF".equals(adElement.getAttribute("Value"))){
													adHaveResource = false;
													richMedia.m_nMediaType = 3;
												}
											}
											else if ("URL".equals(adElement.getAttribute("Name")))
												richMedia.m_strLinkURL = adElement.getAttribute("Value");
											else if ("PackageStartType".equals(adElement.getAttribute("Name")))
												richMedia.m_nStartTimeType = Integer.parseInt(adElement.getAttribute("Value"));
											else if ("PackageStartTime".equals(adElement.getAttribute("Name")))
												richMedia.m_strOrgStartTime = adElement.getAttribute("Value");											
											else if ("Duration".equals(adElement.getAttribute("Name")))
												richMedia.m_nDuration = Integer.parseInt(adElement.getAttribute("Value"))/1000;
											else if ("Text".equals(adElement.getAttribute("Name")))
												richMedia.m_strText = adElement.getAttribute("Value");
											else if ("Stream_HTTP_URL".equals(adElement.getAttribute("Name"))){
												richMedia.m_strImageURL = adElement.getAttribute("Value");
												richMedia.m_strPlayURL = adElement.getAttribute("Value");
											}
											else if ("FontColor".equals(adElement.getAttribute("Name"))){
												// FontColor and BackColor are parsed unconditionally
												// here. An empty value throws NumberFormatException,
												// unlike the mid-roll branch, which tests for empty
												// strings first.
												int nFontColor = Integer.parseInt(adElement.getAttribute("Value"));
												richMedia.m_nTextColor = nFontColor - 16777216;
											}
											else if ("BackColor".equals(adElement.getAttribute("Name"))){
												int nBackColor = Integer.parseInt(adElement.getAttribute("Value"));
												richMedia.m_nBGColor = nBackColor;												
											}
											else if ("Alpha".equals(adElement.getAttribute("Name"))){
												// Same inversion as mid-roll: 40 gives 60*255/100 =
												// 153.
												int nAlpha = Integer.parseInt(adElement.getAttribute("Value"));
												nAlpha = 100 - nAlpha;
												nAlpha = nAlpha*255/100;
												richMedia.m_nBGAlpha = nAlpha;												
											}
											else if ("Direction".equals(adElement.getAttribute("Name"))){
												if("0".equals(adElement.getAttribute("Value"))){
													richMedia.m_nScrollMode = 0;	
												}
												if("Left".equals(adElement.getAttribute("Value")))
													richMedia.m_nScrollMode = 1;
												else if("Right".equals(adElement.getAttribute("Value")))
													richMedia.m_nScrollMode = 2;
												else if("Down".equals(adElement.getAttribute("Value")))
													richMedia.m_nScrollMode = 5;
												else if("Up".equals(adElement.getAttribute("Value")))
													richMedia.m_nScrollMode = 6;												
											}
											else if ("Speed".equals(adElement.getAttribute("Name"))){
												richMedia.m_nScrollDuration = Integer.parseInt(adElement.getAttribute("Value"));												
											}
											else if ("PositionLeft".equals(adElement.getAttribute("Name"))){
												String[] strXYpos = adElement.getAttribute("Value").split("\\.");
												richMedia.m_nViewLeft = Integer.parseInt(strXYpos[0]);
												richMedia.m_nViewTop = Integer.parseInt(strXYpos[1]);														
											}
											else if ("PositionRight".equals(adElement.getAttribute("Name"))){
												String[] strXYpos = adElement.getAttribute("Value").split("\\.");
												richMedia.m_nViewRight = Integer.parseInt(strXYpos[0]);
												richMedia.m_nViewBottom = Integer.parseInt(strXYpos[1]);													
											}	
											else if ("Effects".equals(adElement.getAttribute("Name"))){
												if("Block".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMode = 0;
												}
												else if("Across".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMode = 1;
												}
											}
										}
									}
									if(adHaveResource)
										richMediaArray.add(richMedia);
								}
							}
						}
					}
				}
				else if("片尾".equals(InsertPlayType)){
					NodeList AdPackageList = AdTaskListChild.item(i).getChildNodes();
					for(int j=0;j<AdPackageList.getLength();j++){
						_node = AdPackageList.item(j);
						nodeName = _node.getNodeName();
						
						if(nodeName.equals("AdPackage")){
							NodeList AdPackageData = AdPackageList.item(j).getChildNodes();
							String TaskID = "";
							String PackageGuid = "";
							
							for(int k=0;k<AdPackageData.getLength();k++){
								_node = AdPackageData.item(k);
								nodeName = _node.getNodeName();
								
								if(nodeName.equals("App_Data")){
									Element PackageElement = (Element)AdPackageData.item(k);
									if("TaskID".equals(PackageElement.getAttribute("Name")))
										TaskID = ((Element)AdPackageData.item(k)).getAttribute("Value");
									else if("PackageGuid".equals(PackageElement.getAttribute("Name")))
										PackageGuid = PackageElement.getAttribute("Value");	
								}
								else if(nodeName.equals("AdList")){
									RichMediaRecord richMedia = new RichMediaRecord();
									richMedia.m_strTaskID = TaskID;
									richMedia.m_strPackageGuid = PackageGuid;
									NodeList AdList = AdPackageData.item(k).getChildNodes();
									
									for(int l=0;l<AdList.getLength();l++){
										_node = AdList.item(l);
										nodeName = _node.getNodeName();
										if(nodeName.equals("App_Data")){
											Element adElement = (Element)AdList.item(l);
											richMedia.m_bIsAD = true;
											richMedia.m_nMode = 0;
											richMedia.m_nADType = 2;
											if("ADID".equals(adElement.getAttribute("Name"))){
												richMedia.m_nResourceID = Integer.parseInt(adElement.getAttribute("Value"));											
												richMedia.m_nID = playIndex;
												playIndex++;
											}
											else if("AdType".equals(adElement.getAttribute("Name"))){
												// All six known types are mapped, and none causes
												// the record to be dropped in this branch.
												if("视频文件".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMediaType = 0;
												}
												else if ("拆条文件".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMediaType = 5;
												}
												else if("文字".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMediaType = 2;
												}
												else if("图片".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMediaType = 1;
												}
												else if("直播流".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMediaType = 4;
												}
												else if("SWF".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMediaType = 3;
												}
											}
											else if ("URL".equals(adElement.getAttribute("Name")))
												richMedia.m_strLinkURL = adElement.getAttribute("Value");
											else if ("PackageStartType".equals(adElement.getAttribute("Name")))
												richMedia.m_nStartTimeType = 0;
											else if ("PackageStartTime".equals(adElement.getAttribute("Name")))
												richMedia.m_strOrgStartTime = adElement.getAttribute("Value");											
											else if ("Duration".equals(adElement.getAttribute("Name")))
												richMedia.m_nDuration = Integer.parseInt(adElement.getAttribute("Value"))/1000;
											else if ("Text".equals(adElement.getAttribute("Name")))
												richMedia.m_strText = adElement.getAttribute("Value");
											else if ("Stream_HTTP_URL".equals(adElement.getAttribute("Name"))){
												// Post-roll ads get the same HTTP_MP4 swap and
												// StartTime extraction as pre-roll and mid-roll ads.
												richMedia.m_strImageURL = adElement.getAttribute("Value");
												richMedia.m_strPlayURL = adElement.getAttribute("Value");
												richMedia.m_strPlayURL = richMedia.m_strPlayURL.replaceAll("HTTP_MP4","HTTP_VOD");
												
													int nStartPos = richMedia.m_strPlayURL.indexOf("StartTime=");		
													if(nStartPos != -1){
														int nEndPos = richMedia.m_strPlayURL.indexOf(",", nStartPos);
														if(nEndPos != -1)						
															richMedia.m_nVideoInitPos = Integer.parseInt(richMedia.m_strPlayURL.substring(nStartPos+10,nEndPos));
													}
											}
											else if ("Stream_HLS_M3U8_URL".equals(adElement.getAttribute("Name"))){
												richMedia.m_strM3u8PlayURL = adElement.getAttribute("Value");												
											}
											else if ("Direction".equals(adElement.getAttribute("Name"))){
												if("0".equals(adElement.getAttribute("Value"))){
													richMedia.m_nScrollMode = 0;	
												}
												if("Left".equals(adElement.getAttribute("Value")))
													richMedia.m_nScrollMode = 1;
												else if("Right".equals(adElement.getAttribute("Value")))
													richMedia.m_nScrollMode = 2;
												else if("Down".equals(adElement.getAttribute("Value")))
													richMedia.m_nScrollMode = 5;
												else if("Up".equals(adElement.getAttribute("Value")))
													richMedia.m_nScrollMode = 6;												
											}
											else if ("Speed".equals(adElement.getAttribute("Name"))){
												richMedia.m_nScrollDuration = Integer.parseInt(adElement.getAttribute("Value"));												
											}
											else if ("PositionLeft".equals(adElement.getAttribute("Name"))){
												String[] strXYpos = adElement.getAttribute("Value").split("\\.");
												richMedia.m_nViewLeft = Integer.parseInt(strXYpos[0]);
												richMedia.m_nViewTop = Integer.parseInt(strXYpos[1]);														
											}
											else if ("PositionRight".equals(adElement.getAttribute("Name"))){
												String[] strXYpos = adElement.getAttribute("Value").split("\\.");
												richMedia.m_nViewRight = Integer.parseInt(strXYpos[0]);
												richMedia.m_nViewBottom = Integer.parseInt(strXYpos[1]);													
											}
										}
									}									
									// Appended unconditionally, including text and SWF ads.
									richMediaArray.add(richMedia);
								}
							}
						}
					}
				}
				else if ("实时".equals(InsertPlayType)){
					NodeList AdPackageList = AdTaskListChild.item(i).getChildNodes();					
					for(int j=0;j<AdPackageList.getLength();j++){
						_node = AdPackageList.item(j);
						nodeName = _node.getNodeName();
						
						if(nodeName.equals("AdPackage")){
							NodeList AdPackageData = AdPackageList.item(j).getChildNodes();
							String TaskID = "";
							String PackageGuid = "";
							String PlayCycleEndTime = "";
							// PlayCycle defaults to the string 0 so the parseInt below succeeds
							// when the package has no PlayCycle entry. A missing EndTime leaves
							// m_strPlayCycleEndTime empty.
							String PlayCycle = "0";
							
							for(int k=0;k<AdPackageData.getLength();k++){
								_node = AdPackageData.item(k);
								nodeName = _node.getNodeName();
								
								if(nodeName.equals("App_Data")){
									Element PackageElement = (Element)AdPackageData.item(k);
									if("StartTime".equals(PackageElement.getAttribute("Name")))
										PackageElement.getAttribute("Value");
									else if("EndTime".equals(PackageElement.getAttribute("Name")))
										PlayCycleEndTime = PackageElement.getAttribute("Value");
									else if ("PlayCycle".equals(PackageElement.getAttribute("Name")))
										PlayCycle= PackageElement.getAttribute("Value");
									else if("TaskID".equals(PackageElement.getAttribute("Name")))
										TaskID = ((Element)AdPackageData.item(k)).getAttribute("Value");
									else if("PackageGuid".equals(PackageElement.getAttribute("Name")))
										PackageGuid = PackageElement.getAttribute("Value");	
								}
								else if(nodeName.equals("AdList")){
									RichMediaRecord richMedia = new RichMediaRecord();
									richMedia.m_strTaskID = TaskID;
									richMedia.m_strPackageGuid = PackageGuid;
									// Like TaskID, PlayCycle and EndTime must come before the
									// AdList in document order to be picked up. A non-numeric
									// PlayCycle throws here.
									richMedia.m_nPlayCycle = Integer.parseInt(PlayCycle);
									richMedia.m_strPlayCycleEndTime = PlayCycleEndTime;
									NodeList AdList = AdPackageData.item(k).getChildNodes();
									boolean adHaveResource = true;									
									for(int l=0;l<AdList.getLength();l++){
										_node = AdList.item(l);
										nodeName = _node.getNodeName();
										if(nodeName.equals("App_Data")){
											Element adElement = (Element)AdList.item(l);
											richMedia.m_bIsAD = true;
											richMedia.m_nADType = 4;
											if("ADID".equals(adElement.getAttribute("Name"))){
												richMedia.m_nResourceID = Integer.parseInt(adElement.getAttribute("Value"));											
												richMedia.m_nID = playIndex;
												playIndex++;
											}
											else if("AdType".equals(adElement.getAttribute("Name"))){
												if("视频文件".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMediaType = 0;
												}
												else if ("拆条文件".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMediaType = 5;
												}
												else if("文字".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMediaType = 2;
												}
												else if("图片".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMediaType = 1;
												}
												else if("直播流".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMediaType = 4;
												}
												else if("SWF".equals(adElement.getAttribute("Value"))){
													adHaveResource = false;															
													richMedia.m_nMediaType = 3;
												}
												else if("第三方直播".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMediaType = 6;
													// This method assigns m_bUseLoad only here, for
													// third-party live entries; every other record keeps
													// its default.
													richMedia.m_bUseLoad = false;
												}
											}
											else if ("URL".equals(adElement.getAttribute("Name")))
												richMedia.m_strLinkURL = adElement.getAttribute("Value");
											else if ("PackageStartType".equals(adElement.getAttribute("Name")))
												richMedia.m_nStartTimeType = Integer.parseInt(adElement.getAttribute("Value"));
											else if ("PackageStartTime".equals(adElement.getAttribute("Name")))
												richMedia.m_strOrgStartTime = adElement.getAttribute("Value");											
											else if ("Duration".equals(adElement.getAttribute("Name")))
												richMedia.m_nDuration = Integer.parseInt(adElement.getAttribute("Value"))/1000;
											else if ("Text".equals(adElement.getAttribute("Name")))
												richMedia.m_strText = adElement.getAttribute("Value");
											else if ("Stream_HTTP_URL".equals(adElement.getAttribute("Name"))){
												richMedia.m_strImageURL = adElement.getAttribute("Value");
												richMedia.m_strPlayURL = adElement.getAttribute("Value");
												richMedia.m_strPlayURL = richMedia.m_strPlayURL.replaceAll("HTTP_MP4","HTTP_VOD");
												
													int nStartPos = richMedia.m_strPlayURL.indexOf("StartTime=");		
													if(nStartPos != -1){
														int nEndPos = richMedia.m_strPlayURL.indexOf(",", nStartPos);
														if(nEndPos != -1)						
															richMedia.m_nVideoInitPos = Integer.parseInt(richMedia.m_strPlayURL.substring(nStartPos+10,nEndPos));
													}
											}
											else if ("Stream_HLS_M3U8_URL".equals(adElement.getAttribute("Name"))){
												richMedia.m_strM3u8PlayURL = adElement.getAttribute("Value");												
											}
											else if ("FontColor".equals(adElement.getAttribute("Name"))){
												// No empty-string guard here, so FontColor must be
												// numeric. For example, 255 becomes 255 - 16777216 =
												// -16776961.
												int nFontColor = Integer.parseInt(adElement.getAttribute("Value"));
												richMedia.m_nTextColor = nFontColor - 16777216;
											}
											else if ("BackColor".equals(adElement.getAttribute("Name"))){
												int nBGColor = Integer.parseInt(adElement.getAttribute("Value"));
												richMedia.m_nBGColor = nBGColor;												
											}
											else if ("Alpha".equals(adElement.getAttribute("Name"))){
												int nAlpha = Integer.parseInt(adElement.getAttribute("Value"));
												nAlpha = 100 - nAlpha;
												nAlpha = nAlpha*255/100;
												richMedia.m_nBGAlpha = nAlpha;												
											}
											else if ("Direction".equals(adElement.getAttribute("Name"))){
												if("0".equals(adElement.getAttribute("Value"))){
													richMedia.m_nScrollMode = 0;	
												}
												if("Left".equals(adElement.getAttribute("Value")))
													richMedia.m_nScrollMode = 1;
												else if("Right".equals(adElement.getAttribute("Value")))
													richMedia.m_nScrollMode = 2;
												else if("Down".equals(adElement.getAttribute("Value")))
													richMedia.m_nScrollMode = 5;
												else if("Up".equals(adElement.getAttribute("Value")))
													richMedia.m_nScrollMode = 6;												
											}
											else if ("Speed".equals(adElement.getAttribute("Name"))){
												richMedia.m_nScrollDuration = Integer.parseInt(adElement.getAttribute("Value"));												
											}
											else if ("PositionLeft".equals(adElement.getAttribute("Name"))){
												String[] strXYpos = adElement.getAttribute("Value").split("\\.");
												richMedia.m_nViewLeft = Integer.parseInt(strXYpos[0]);
												richMedia.m_nViewTop = Integer.parseInt(strXYpos[1]);														
											}
											else if ("PositionRight".equals(adElement.getAttribute("Name"))){
												String[] strXYpos = adElement.getAttribute("Value").split("\\.");
												richMedia.m_nViewRight = Integer.parseInt(strXYpos[0]);
												richMedia.m_nViewBottom = Integer.parseInt(strXYpos[1]);													
											}	
											else if ("Effects".equals(adElement.getAttribute("Name"))){
												if("Block".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMode = 0;
												}
												else if("Across".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMode = 1;
												}
											}	
										}
									}
									if(adHaveResource)
										richMediaArray.add(richMedia);
								}
							}
						}
					}
				}
				else if ("台标".equals(InsertPlayType)){
					NodeList AdPackageList = AdTaskListChild.item(i).getChildNodes();
					for(int j=0;j<AdPackageList.getLength();j++){
						_node = AdPackageList.item(j);
						nodeName = _node.getNodeName();
						
						if(nodeName.equals("AdPackage")){
							NodeList AdPackageData = AdPackageList.item(j).getChildNodes();					
							// Debug trace under the error-message tag; it logs an element name and
							// signals no failure.
							Log.d("获取广告错误信息：", nodeName);
							for(int k=0;k<AdPackageData.getLength();k++){
								_node = AdPackageData.item(k);
								nodeName = _node.getNodeName();

								if(nodeName.equals("AdList")){
									RichMediaRecord richMedia = new RichMediaRecord();
									Log.d("获取广告错误信息：", nodeName);
									NodeList AdList = AdPackageData.item(k).getChildNodes();					
									for(int l=0;l<AdList.getLength();l++){
										_node = AdList.item(l);
										nodeName = _node.getNodeName();
										if(nodeName.equals("App_Data")){
											Element adElement = (Element)AdList.item(l);											
											richMedia.m_bIsAD = true;
											richMedia.m_nADType = 5;
											richMedia.m_nMode = 1;
											if("ADID".equals(adElement.getAttribute("Name"))){
												richMedia.m_nResourceID = Integer.parseInt(adElement.getAttribute("Value"));											
												richMedia.m_nID = playIndex;
												playIndex++;
											}
											else if("AdType".equals(adElement.getAttribute("Name"))){												
												if("文字".equals(adElement.getAttribute("Value"))){
													richMedia.m_nMediaType = 2;
												}
												else if("图片".equals(adElement.getAttribute("Value"))){													
													richMedia.m_nMediaType = 1;
												}												
											}
											else if ("URL".equals(adElement.getAttribute("Name")))
												richMedia.m_strLinkURL = adElement.getAttribute("Value");
											else if ("PackageStartType".equals(adElement.getAttribute("Name")))
												richMedia.m_nStartTimeType = 2;
											else if ("PackageStartTime".equals(adElement.getAttribute("Name"))){
												// The supplied start time is ignored: m_fStartTime
												// becomes 0 and m_strOrgStartTime the string 0.
												richMedia.m_fStartTime = 0;
												richMedia.m_strOrgStartTime = "0";												
												Log.d("获取广告错误信息：", "s="+richMedia.m_fStartTime);
											}
											else if ("Duration".equals(adElement.getAttribute("Name")))
												richMedia.m_nDuration = 9999999+Integer.parseInt(adElement.getAttribute("Value"))/1000;
											else if ("Text".equals(adElement.getAttribute("Name")))
												richMedia.m_strText = adElement.getAttribute("Value");
											else if ("Stream_HTTP_URL".equals(adElement.getAttribute("Name"))){
												// Image and play URLs are stored unchanged; logos
												// get no HTTP_MP4 swap and no StartTime extraction.
												richMedia.m_strImageURL = adElement.getAttribute("Value");
												richMedia.m_strPlayURL = adElement.getAttribute("Value");												
											}
											else if ("FontColor".equals(adElement.getAttribute("Name"))){
												int nFontColor = Integer.parseInt(adElement.getAttribute("Value"));
												richMedia.m_nTextColor = nFontColor - 16777216;
											}
											else if ("BackColor".equals(adElement.getAttribute("Name"))){
												int nBGColor = Integer.parseInt(adElement.getAttribute("Value"));												
												richMedia.m_nBGColor = nBGColor;												
											}
											else if ("Alpha".equals(adElement.getAttribute("Name"))){
												int nAlpha = Integer.parseInt(adElement.getAttribute("Value"));
												nAlpha = 100 - nAlpha;
												nAlpha = nAlpha*255/100;
												richMedia.m_nBGAlpha = nAlpha;												
											}
											else if ("Direction".equals(adElement.getAttribute("Name"))){												
												if("0".equals(adElement.getAttribute("Value"))){
													richMedia.m_nScrollMode = 0;	
												}												
												if("Left".equals(adElement.getAttribute("Value")))
													richMedia.m_nScrollMode = 1;
												else if("Right".equals(adElement.getAttribute("Value")))
													richMedia.m_nScrollMode = 2;
												else if("Down".equals(adElement.getAttribute("Value")))
													richMedia.m_nScrollMode = 3;
												else if("Up".equals(adElement.getAttribute("Value")))
													richMedia.m_nScrollMode = 4;												
											}
											else if ("Speed".equals(adElement.getAttribute("Name"))){
												richMedia.m_nScrollDuration = Integer.parseInt(adElement.getAttribute("Value"));												
											}
											else if ("PositionLeft".equals(adElement.getAttribute("Name"))){
												// Same x.y split as the other branches; the raw text
												// is kept in a separate variable only so it can be
												// logged.
												String strXYpos = adElement.getAttribute("Value");
												String[] strXYpos2 = strXYpos.split("\\.");
												Log.d("获取广告错误信息：", "p="+strXYpos);
												richMedia.m_nViewLeft = Integer.parseInt(strXYpos2[0]);
												richMedia.m_nViewTop = Integer.parseInt(strXYpos2[1]);														
											}
											else if ("PositionRight".equals(adElement.getAttribute("Name"))){
												String[] strXYpos = adElement.getAttribute("Value").split("\\.");
												richMedia.m_nViewRight = Integer.parseInt(strXYpos[0]);
												richMedia.m_nViewBottom = Integer.parseInt(strXYpos[1]);													
											}
										}									
									}
									richMediaArray.add(richMedia);	
								}
							}
						}						
					}
				}
				
			}
		}
		// Returns the last pre-roll PackageDuration, or 0 when no pre-roll package declared one.
		return nDuration;
	}
	/**
	 * Overload that fills a LoadedRecord instead of returning a string. m_Result ends as true or
	 * false. On failure, m_Msg carries a message. On success, m_StreamURL, an optional
	 * m_PlaySessionId and any WatchForbidden entries are filled.
	 */
	public void ParseLoadedURLXML(InputStream inputStream, LoadedRecord loadedRecord) 
		throws SAXException, IOException ,ParserConfigurationException {
				
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();		
		Document doc = builder.parse(inputStream);
		
		NodeList ResultList  = doc.getElementsByTagName("Result");
		if(ResultList == null || ResultList.getLength() == 0){
			loadedRecord.m_Result = "false";
			// A missing Result stores a fixed failure message. The same message is used below when
			// StreamURL is missing.
			loadedRecord.m_Msg = "无法解析负载XML！";
			return;
		}
	
		Node _node = ResultList.item(0);
		
		// The Result element must contain text, since its first child's value is compared
		// directly.
		String Result = _node.getFirstChild().getNodeValue();		
		if(Result.equals("true")){
			// m_Result is set to true before StreamURL is checked, and it is reset to false if
			// StreamURL is missing.
			loadedRecord.m_Result = Result;
			NodeList streamUrlList = doc.getElementsByTagName("StreamURL");
			
			if(streamUrlList == null || streamUrlList.getLength() == 0){
				loadedRecord.m_Result = "false";
				loadedRecord.m_Msg = "无法解析负载XML！";
				return;
			}
			
			String strStreamURL = streamUrlList.item(0).getFirstChild().getNodeValue();
			loadedRecord.m_StreamURL = strStreamURL;			
			
			// The session id is searched for only in a non-null, non-empty URL.
			if(strStreamURL !=null && !strStreamURL.equals("")){
				final String strPlaybackSessionId = "PlaybackSessionId=";
				// The key is found case-insensitively from index 0. The id runs from just after
				// the 18-character key to the next comma, so ...playbacksessionid=ab12,x gives
				// ab12. With no comma after the key, m_PlaySessionId stays unset.
				int nPos = FindSubStringNoCase(strStreamURL,strPlaybackSessionId,0);
				if(nPos != -1){
					int nEndPos = strStreamURL.indexOf(",", nPos);
					if(nEndPos != -1){						
						loadedRecord.m_PlaySessionId = strStreamURL.substring(nPos + strPlaybackSessionId.length(),nEndPos);
					}
				}					
			}
			// WatchForbiddenList is optional. Without it, the method returns having set only the
			// result and stream fields.
			NodeList watchForbiddenListList  = doc.getElementsByTagName("WatchForbiddenList");
			
			if(watchForbiddenListList == null || watchForbiddenListList.getLength() == 0){
				return;
			}
			
			NodeList watchForbiddenListChild  = watchForbiddenListList.item(0).getChildNodes();
			if(watchForbiddenListChild == null || watchForbiddenListChild.getLength() == 0)
				return;
			
			Node _node2;
			String nodeName;
			for(int j=0;j<watchForbiddenListChild.getLength();j++){
				_node2  = watchForbiddenListChild.item(j);
				nodeName = _node2.getNodeName();
				
				if(nodeName.equals("WatchForbidden")){
					Log.d("StartTime", nodeName);
					NodeList watchForbiddenData = watchForbiddenListChild.item(j).getChildNodes();
					// A WatchForbidden element with no children returns from the method. Entries
					// after it are not read, while earlier ones remain in m_WatchForbiddenArray.
					if(watchForbiddenData == null || watchForbiddenData.getLength() == 0)
						return;	
					
					Log.d("StartTime", "111");
					WatchForbiddenRecord watchForbiddenRecord = new WatchForbiddenRecord();
					
	                // UserID, StartTime and EndTime are read from child element text, so each of
	                // those elements must contain text. The Log.d calls only trace progress.
	                for(int k=0;k<watchForbiddenData.getLength();k++){
	                	_node2 = watchForbiddenData.item(k);
	    				nodeName = _node2.getNodeName();
	    				Log.d("StartTime", nodeName);
	    				if(nodeName.equals("UserID")){
	    					Log.d("StartTime", "3345");
	    					watchForbiddenRecord.m_UserID = _node2.getFirstChild().getNodeValue();
	    					Log.d("StartTime", watchForbiddenRecord.m_UserID);
	    				}
	    				else if(nodeName.equals("StartTime")){
	    					watchForbiddenRecord.m_StartTime = _node2.getFirstChild().getNodeValue();
	    					Log.d("StartTime", watchForbiddenRecord.m_StartTime);
	    				}
	    				else if(nodeName.equals("EndTime")){
	    					watchForbiddenRecord.m_EndTime = _node2.getFirstChild().getNodeValue();
	    					Log.d("StartTime", watchForbiddenRecord.m_EndTime);
	    				}
	                }
	                Log.d("StartTime", "222");
	                // One record per WatchForbidden element, appended after all of its children
	                // have been read.
	                loadedRecord.m_WatchForbiddenArray.add(watchForbiddenRecord);
	                Log.d("StartTime", "333");
				}
			}
		}
		else{
			loadedRecord.m_Result = "false";
			NodeList ErrorMsg = doc.getElementsByTagName("Msg");
			loadedRecord.m_Msg = ErrorMsg.item(0).getFirstChild().getNodeValue();
		}
	
	}	
	
	/**
	 * Each child of the first Child element becomes a ClassRecord built from its own children's
	 * Name/Value attributes. Records whose IsHomePage value is 0 are left out. A PAD_List of
	 * prog_doc marks the record with m_IsResource set to 1.
	 */
	public void ParseVodClassADIXML(InputStream inputStream,ArrayList<ClassRecord> classRecordArray) 
		     throws SAXException, IOException,ParserConfigurationException{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(inputStream);
		
		NodeList childList = doc.getElementsByTagName("Child");
		if(childList == null || childList.getLength() == 0)
			return;

		NodeList childListChild = childList.item(0).getChildNodes();
		if(childListChild == null || childListChild.getLength() == 0)
			return;
		
		Element element = null;
		for(int i=0;i<childListChild.getLength();i++){
			// No node-name filter is applied here. Every child of Child is treated as a class and
			// every grandchild is cast to Element, so the input is expected to have no whitespace
			// text between elements.
			NodeList classList = childListChild.item(i).getChildNodes();
			
			// A class with no children returns from the method; classes already added are kept.
			if(classList == null || classList.getLength() == 0)
				return;
			
			Boolean bIsHomePage = false;
			ClassRecord classRecord = new ClassRecord();
			for(int j=0;j<classList.getLength();j++){
				element = (Element)classList.item(j);
				
				if("Class_ID".equals(element.getAttribute("Name"))){
					classRecord.m_ID = element.getAttribute("Value");
				}
				else if("Class_Name".equals(element.getAttribute("Name"))){
					classRecord.m_Name = element.getAttribute("Value");
				}
				else if("Child_Count".equals(element.getAttribute("Name"))){
					// Child_Count is stored in m_ChildLevel as a raw string.
					classRecord.m_ChildLevel = element.getAttribute("Value");
				}
				else if("PAD_List".equals(element.getAttribute("Name"))){					
					// Exact, case-sensitive match on lowercase prog_doc; any other PAD_List value
					// leaves m_IsResource untouched.
					if(element.getAttribute("Value").equals("prog_doc")){
						classRecord.m_IsResource = "1";						
					}
				}
				else if("IsHomePage".equals(element.getAttribute("Name"))){
					
					String bIsHome = element.getAttribute("Value");
					// Only the exact string 0 excludes the class. Values such as 1, an empty
					// string, or a missing IsHomePage keep it.
					if(bIsHome.equals("0")){
						bIsHomePage = true;
					}					
				}
			}
			if(!bIsHomePage){
				classRecordArray.add(classRecord);
			}				
		}
	}
	
	/**
	 * Same walk as the VOD class parser, but the filter is reversed. Only classes whose PAD_List
	 * equals prog_doc are kept, and IsHomePage is not read.
	 */
	public void ParseResourceClassADIXML(InputStream inputStream,ArrayList<ClassRecord> classRecordArray) 
		     throws SAXException, IOException,ParserConfigurationException{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(inputStream);
		
		NodeList childList = doc.getElementsByTagName("Child");
		if(childList == null || childList.getLength() == 0)
			return;

		NodeList childListChild = childList.item(0).getChildNodes();
		if(childListChild == null || childListChild.getLength() == 0)
			return;
		
		Element element = null;
		for(int i=0;i<childListChild.getLength();i++){
			NodeList classList = childListChild.item(i).getChildNodes();
			
			if(classList == null || classList.getLength() == 0)
				return;
			
			Boolean isPdr = false;
			ClassRecord classRecord = new ClassRecord();
			for(int j=0;j<classList.getLength();j++){
				element = (Element)classList.item(j);
				
				if("Class_ID".equals(element.getAttribute("Name"))){
					classRecord.m_ID = element.getAttribute("Value");
				}
				else if("Class_Name".equals(element.getAttribute("Name"))){
					classRecord.m_Name = element.getAttribute("Value");
				}
				else if("Child_Count".equals(element.getAttribute("Name"))){
					classRecord.m_ChildLevel = element.getAttribute("Value");
				}
				else if("PAD_List".equals(element.getAttribute("Name"))){
					if(element.getAttribute("Value").equals("prog_doc")){
						classRecord.m_IsResource = "1";
						isPdr = true;
					}					
				}
			}
			// A class is added only when its PAD_List matched, so m_IsResource is 1 on every
			// record this method adds.
			if(isPdr){
				classRecordArray.add(classRecord);
			}
		}
	}	
	
	/**
	 * Reads the header App_Data of the first Title element (Total_Count, Class_ID, Class_Name). It
	 * then builds a ProgramRecord for each Asset under the first AssetList and stamps each with
	 * that class id and name. It returns the header's Total_Count, which does not depend on how
	 * many assets were added, or 0 when the header lacks it.
	 */
	public int ParseProgramADIXML(InputStream inputStream, ArrayList<ProgramRecord> programRecordArray) 
		throws SAXException, IOException, ParserConfigurationException{
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();		
		Document doc = builder.parse(inputStream);
		NodeList TitleList  = doc.getElementsByTagName("Title");
		if(TitleList == null || TitleList.getLength() == 0)
			return 0;
		
		NodeList TitleListChild  = TitleList.item(0).getChildNodes();
		if(TitleListChild == null || TitleListChild.getLength() == 0)
			return 0;
		
		Element element;
		
		int	nTotalCount = 0;
		String ClassID = "0";
		// These defaults apply when the header lacks Class_ID or Class_Name. Every record from
		// this call gets the same class values.
		String ClassName = "unknow";
		
		for(int i=0;i<TitleListChild.getLength();i++){
			Node _node = TitleListChild.item(i);
			String nodeName = _node.getNodeName();
			
			if(nodeName.equals("App_Data")){			
				element = (Element)TitleListChild.item(i);
				
				if("Total_Count".equals(element.getAttribute("Name"))){
					String strTotalCount = element.getAttribute("Value");
					// Integer.valueOf parses the decimal text: 125 gives 125. Non-numeric text
					// throws NumberFormatException before any asset is read.
					nTotalCount = Integer.valueOf(strTotalCount).intValue();				    
				}
				else if ("Class_ID".equals(element.getAttribute("Name"))){
					ClassID = element.getAttribute("Value");
				}
				else if ("Class_Name".equals(element.getAttribute("Name"))){
					ClassName = element.getAttribute("Value");
				}
			}			
		}
		
		// Without an AssetList the header total is still returned, so a caller can get a count
		// with no records.
		NodeList AssetListList = doc.getElementsByTagName("AssetList");
		if(AssetListList == null || AssetListList.getLength() == 0)
			return nTotalCount;
		
		NodeList AssetListChild = AssetListList.item(0).getChildNodes();
		if(AssetListChild == null || AssetListChild.getLength() == 0)
			return nTotalCount;
		
		for(int i=0;i<AssetListChild.getLength();i++){
			Node _node2  =  AssetListChild.item(i);
			String nodeName = _node2.getNodeName();
			
			if(nodeName.equals("Asset")){
				
				NodeList AssetData = AssetListChild.item(i).getChildNodes();				
				// An Asset with no children returns the total at once, dropping that asset and all
				// later ones.
				if(AssetData == null || AssetData.getLength() == 0)
					return nTotalCount;
				
				ProgramRecord prgm = new ProgramRecord();
				
				prgm.m_ClassID = ClassID;
				prgm.m_ClassName = ClassName;
				
				for(int j=0;j<AssetData.getLength();j++){
					_node2 =  AssetData.item(j);
					nodeName = _node2.getNodeName();
					
					if(nodeName.equals("App_Data")){
						element = (Element)AssetData.item(j);
						// The Name attribute is read once per App_Data and compared against each
						// key.
						String attrName  = element.getAttribute("Name");
                        
						if("Package_ID".equals(attrName)){
							prgm.m_ID = element.getAttribute("Value");
						}
						else if ("Title".equals(attrName)){
							prgm.m_Name = element.getAttribute("Value");
						}
						else if ("Actors".equals(attrName)){
							prgm.m_Actor = element.getAttribute("Value");
						}
						else if ("Summary_Long".equals(attrName)){
							prgm.m_Synopsis = element.getAttribute("Value");
						}
						else if ("Poster_URL".equals(attrName)){
							prgm.m_PosterImageURL = element.getAttribute("Value");
						}
						else if ("Thumb_URL".equals(attrName)){
							prgm.m_ThumbnailImageURL   = element.getAttribute("Value");
						}
						else if ("First_Asset_ID".equals(attrName)){
							prgm.m_FileID = element.getAttribute("Value");
						}
						else if ("Last_Update_Time".equals(attrName)){
							prgm.m_PublisherDate = element.getAttribute("Value");
						}
						else if ("PlayTime".equals(attrName)){
							String strPlayTime = element.getAttribute("Value");
							// An empty PlayTime is stored as the string 0, so this key never
							// leaves m_Duration empty.
							if (strPlayTime.equals("")){
								prgm.m_Duration = "0";
							}
							else prgm.m_Duration = strPlayTime;
						}
						else if ("Score".equals(attrName)){
							prgm.m_Score = element.getAttribute("Value");
						}
						else if ("Director".equals(attrName)){
							prgm.m_Director = element.getAttribute("Value");
						}
						else if ("Click".equals(attrName)){
							prgm.m_Click = element.getAttribute("Value");
						}
						else if ("FirstFileExtName".equals(attrName)){
							String strExtName = element.getAttribute("Value");
							// Extensions outside this case-insensitive list of media formats mark
							// the program as a resource. PDF gives 1, and Mp4 gives 0.
							if(!strExtName.equalsIgnoreCase("mp4")&&
									!strExtName.equalsIgnoreCase("wmv")&&
									!strExtName.equalsIgnoreCase("rmvb")&&
									!strExtName.equalsIgnoreCase("avi")&&
									!strExtName.equalsIgnoreCase("mpg")&&
									!strExtName.equalsIgnoreCase("mpeg")&&
									!strExtName.equalsIgnoreCase("mp3")&&	
									!strExtName.equalsIgnoreCase("flv")&&	
									!strExtName.equalsIgnoreCase("mov")&&	
									!strExtName.equalsIgnoreCase("mkv")&&
									!strExtName.equalsIgnoreCase("ts")){
								prgm.m_IsResource = "1";
							}
							else prgm.m_IsResource = "0";						
						}
						else if ("PAD_Detail".equals(attrName)){
							// A PAD_Detail of exactly Prog_Doc sets 1. A FirstFileExtName entry
							// that appears after it can reset m_IsResource to 0, so the last
							// relevant App_Data in document order decides.
							if(element.getAttribute("Value").equals("Prog_Doc")){
								prgm.m_IsResource = "1";						
							}
						}						
					}
	                
				}
				// Each Asset is added even if none of its keys matched, carrying only the class id
				// and name.
				programRecordArray.add(prgm);
			}
		}
		
		return nTotalCount;
	}
	
	/**
	 * Collects episode parts. The first Title's Last_Update_Time is stamped on every part, then
	 * each Episode under the first EpisodeList yields one StreamRecord. Episodes that share an
	 * Episode_ID are merged into one PartRecord, whose m_StreamArray gains one stream per Episode
	 * element.
	 */
	public void ParsePartADIXML(InputStream inputStream, ArrayList<PartRecord> partRecordArray) 
	throws SAXException, IOException, ParserConfigurationException{
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();		
		Document doc = builder.parse(inputStream);
		
		NodeList TitleList  = doc.getElementsByTagName("Title");
		if(TitleList == null || TitleList.getLength() == 0)
			return;
		
		Node _node;
		String nodeName;
		Element element;
		
		// With no Last_Update_Time under Title, strUpdateTime stays empty for every part.
		NodeList TitleListChild  = TitleList.item(0).getChildNodes();		
		String strUpdateTime = "";		
		for(int i=0;i<TitleListChild.getLength();i++){
			_node = TitleListChild.item(i);
			nodeName = _node.getNodeName();
			
			if(nodeName.equals("App_Data")){			
				element = (Element)TitleListChild.item(i);				
				if("Last_Update_Time".equals(element.getAttribute("Name"))){
					strUpdateTime = element.getAttribute("Value");				    
				}
			}			
		}
		
		NodeList EpisodeListList = doc.getElementsByTagName("EpisodeList");
		if(EpisodeListList == null || EpisodeListList.getLength() == 0)
			return;		
		NodeList EpisodeListChild = EpisodeListList.item(0).getChildNodes();
		
		if(EpisodeListChild == null || EpisodeListChild.getLength() == 0)
			return;	
		
		for(int i=0; i < EpisodeListChild.getLength(); i++){
			
			_node = EpisodeListChild.item(i);						
			nodeName = _node.getNodeName();
			
			if(nodeName.equals("Episode")){
				
				NodeList EpisodeChild  = EpisodeListChild.item(i).getChildNodes();
				// An Episode with no children ends the whole method; parts added so far remain.
				if(EpisodeChild == null || EpisodeChild.getLength() == 0)
					return;
				
				PartRecord _PartRecord = new PartRecord();                  
				
				_PartRecord.m_UpdateTime = strUpdateTime;
				
				// Stream fields from one Episode go into this StreamRecord and part fields into
				// the PartRecord. A part's stream list therefore grows by exactly one per Episode
				// element.
				StreamRecord  _StreamRecord = new StreamRecord();
				
				for(int k=0;k<EpisodeChild.getLength();k++){
					
					_node = EpisodeChild.item(k);
					nodeName = _node.getNodeName();
					
					if(nodeName.equals("App_Data")){
						element = (Element)EpisodeChild.item(k);
						
						if("Episode_ID".equals(element.getAttribute("Name"))){
							_PartRecord.m_ID = element.getAttribute("Value");
						}
						else if("Episode_Name".equals(element.getAttribute("Name"))){
							_PartRecord.m_Name = element.getAttribute("Value");
						}
						else if("Run_Time".equals(element.getAttribute("Name"))){
						    _PartRecord.m_RunTime = element.getAttribute("Value");
						}
						else if("File_ID".equals(element.getAttribute("Name"))){
							_PartRecord.m_FileID = element.getAttribute("Value");
						}
						else if("Stream_Name".equals(element.getAttribute("Name"))){
							_StreamRecord.m_Name = element.getAttribute("Value");
						}
						else if("Stream_Type".equals(element.getAttribute("Name"))){
							_StreamRecord.m_Type = element.getAttribute("Value");
						}
						else if("Stream_HTTP_URL".equals(element.getAttribute("Name"))){
							_StreamRecord.m_mp4URL = element.getAttribute("Value");
						}
						else if("Stream_HLS_URL".equals(element.getAttribute("Name"))){
							_StreamRecord.m_hlsURL = element.getAttribute("Value");
						}
						else if("Stream_FLVoverHTTP_URL".equals(element.getAttribute("Name"))){
							_StreamRecord.m_FLVURL = element.getAttribute("Value");
						}
						else if("Chapter".equals(element.getAttribute("Name"))){
							_PartRecord.m_Chapter = element.getAttribute("Value");
						}						
						else if("Point".equals(element.getAttribute("Name"))){
							// Each Point entry adds its own PointRecord. The Type attribute
							// becomes the point's m_Name and Value becomes m_Point.
							PointRecord _PointRecord = new PointRecord();
							_PointRecord.m_Point = element.getAttribute("Value");
							_PointRecord.m_Name = element.getAttribute("Type");							
							_PartRecord.m_PointArray.add(_PointRecord);
						}						
					}
				}
				
				// Merging scans the whole list, including records the caller added before this
				// call, and compares Episode_ID values. For IDs A, A, B the result is two parts: A
				// with two streams and B with one. A duplicate's own name, chapter and points are
				// discarded; only its stream is kept. Each episode costs a linear scan, so n
				// episodes take up to n² comparisons.
				boolean bFind = false;
				int nPartRecordArray = partRecordArray.size();
				PartRecord existingPartRecord;
				for(int j=0; j<nPartRecordArray; j++){
					existingPartRecord = partRecordArray.get(j);
					if(existingPartRecord.m_ID.equals(_PartRecord.m_ID)){
						existingPartRecord.m_StreamArray.add(_StreamRecord);
						bFind = true;
						break;
					}
				}
				
				if(!bFind){
					_PartRecord.m_StreamArray.add(_StreamRecord);
					partRecordArray.add(_PartRecord);
				}						
			
			}
		}
	}
	
	/**
	 * Builds a ResourcePartRecord for each Episode under the first AttachList from its App_Data
	 * Name/Value pairs. An Episode with no children ends the method, keeping the parts already
	 * added.
	 */
	public void ParseResourcePartADIXML(InputStream inputStream, ArrayList<ResourcePartRecord> resourcePartRecordArray) 
	   throws SAXException, IOException, ParserConfigurationException{
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();		
		Document doc = builder.parse(inputStream);
		
		NodeList AttachListList = doc.getElementsByTagName("AttachList");
		if(AttachListList == null || AttachListList.getLength() == 0)
			return;
		
		NodeList AttachListChild = AttachListList.item(0).getChildNodes();
		if(AttachListChild == null || AttachListChild.getLength() == 0)
			return;
		
		Node _node2;
		for(int i=0;i<AttachListChild.getLength();i++){
			_node2  = AttachListChild.item(i);
			String nodeName = _node2.getNodeName();
			
			if(nodeName.equals("Episode")){
				
				NodeList EpisodeData = AttachListChild.item(i).getChildNodes();				
				if(EpisodeData == null || EpisodeData.getLength() == 0)
					return;
				
				ResourcePartRecord resourcePart = new ResourcePartRecord();
				
				for(int j=0;j<EpisodeData.getLength();j++){
					_node2 =  EpisodeData.item(j);
					nodeName = _node2.getNodeName();
					
					if(nodeName.equals("App_Data")){
						Element element = (Element)EpisodeData.item(j);
						String attrName  = element.getAttribute("Name");
                        
						if("Episode_ID".equals(attrName)){
							resourcePart.m_Episode_ID = element.getAttribute("Value");
						}
						else if ("Episode_Name".equals(attrName)){
							resourcePart.m_Episode_Name = element.getAttribute("Value");
						}
						else if ("FileName".equals(attrName)){
							resourcePart.m_FileName = element.getAttribute("Value");
						}
						else if ("JPG_HTTP_URL".equals(attrName)){
							resourcePart.m_JPG_HTTP_URL = element.getAttribute("Value");
						}						
						else if ("PageCount".equals(attrName)){
							// PageCount is stored as the raw string in m_Page, without parsing.
							resourcePart.m_Page = element.getAttribute("Value");
						}						
					}
	                
				}
				resourcePartRecordArray.add(resourcePart);
			}
		}
	}
		
	/**
	 * Appends the text of each JpgUrl element directly under the first Jpg element, in document
	 * order. Each JpgUrl must contain text, since its first child's value is read directly.
	 */
	public void ParseResourcePageADIXML(InputStream inputStream, ArrayList<String> jpgURLRecordArray) 
	    throws SAXException, IOException, ParserConfigurationException{
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();		
		Document doc = builder.parse(inputStream);
		
		NodeList JpgList = doc.getElementsByTagName("Jpg"); 
		if(JpgList == null || JpgList.getLength() == 0)
			return;
		
		Node _node2;
		String nodeName;
		
		NodeList JpgListChild = JpgList.item(0).getChildNodes();
		
		if(JpgListChild == null || JpgListChild.getLength() == 0)
			return;
		
		for(int i=0;i<JpgListChild.getLength();i++){
			_node2  = JpgListChild.item(i);
			nodeName = _node2.getNodeName();
			
			if(nodeName.equals("JpgUrl")){				
				String strJpgURL =_node2.getFirstChild().getNodeValue();
				jpgURLRecordArray.add(strJpgURL);
			}
		}
	}
	
	/**
	 * Builds a ChannelRecord for each Channel under the first ChannelList from its App_Data pairs,
	 * and a StreamRecord for each Stream inside the channel's StreamList. A Channel with no
	 * children ends the method. An empty StreamList or Stream only stops the stream loop for that
	 * channel, and the channel is still added.
	 */
	public void ParseChannelADIXML(InputStream inputStream, ArrayList<ChannelRecord> channelRecordArray) 
		             throws SAXException, IOException, ParserConfigurationException{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();		
		Document doc = builder.parse(inputStream);
		
		NodeList ChannelListList = doc.getElementsByTagName("ChannelList");
		if(ChannelListList == null || ChannelListList.getLength() == 0)
			return;
		
		Node _node;
		String nodeName;
		Element element;		
		NodeList ChannelListChild = ChannelListList.item(0).getChildNodes();
		if(ChannelListChild == null || ChannelListChild.getLength() == 0)
			return;
		
		for(int i=0;i<ChannelListChild.getLength(); i++){
			_node = ChannelListChild.item(i);
			nodeName = _node.getNodeName();
			if(nodeName.equals("Channel")){
				NodeList ChannelData = ChannelListChild.item(i).getChildNodes();
				if(ChannelData == null || ChannelData.getLength() == 0)
					return;
				ChannelRecord channelElem = new ChannelRecord();				
						
				for(int j=0;j<ChannelData.getLength();j++){
					_node = ChannelData.item(j);
					nodeName = _node.getNodeName();
					
					if(nodeName.equals("App_Data")){		        
						element = (Element)ChannelData.item(j);
						
						if("Channel_ID".equals(element.getAttribute("Name"))){
							channelElem.m_ID = element.getAttribute("Value");										
						}					
						else if ("Channel_Name".equals(element.getAttribute("Name"))){ 							
							channelElem.m_Name = element.getAttribute("Value");	
							
						}
						else if("Channeltype".equals(element.getAttribute("Name"))){
							channelElem.m_Channeltype = element.getAttribute("Value");
							
						}
						else if("ChannelFileLiveUrl".equals(element.getAttribute("Name"))){							
							channelElem.m_ChannelFileLiveURL = element.getAttribute("Value");
						}
						else if ("Summary_Long".equals(element.getAttribute("Name"))){
							channelElem.m_Brief = element.getAttribute("Value");
						}
						else if ("Poster_URL".equals(element.getAttribute("Name"))){
							channelElem.m_PosterImageURL = element.getAttribute("Value");
						}
						else if ("Class_ID".equals(element.getAttribute("Name"))){
							channelElem.m_ClassID = element.getAttribute("Value");
						}						
					}
					else if (nodeName.equals("StreamList")){						
						// Reached only for children that are not App_Data, because of the else if.
						NodeList StreamListChild = ChannelData.item(j).getChildNodes();	
						
						if(StreamListChild == null || StreamListChild.getLength() == 0)
							break;
						
						for(int k=0;k<StreamListChild.getLength();k++){
							_node = StreamListChild.item(k);
							nodeName = _node.getNodeName();
							
							if(nodeName.equals("Stream")){
								NodeList StreamChild = StreamListChild.item(k).getChildNodes();							
								
								// This break leaves the stream loop, so streams after an empty
								// Stream in this list are skipped.
								if(StreamChild == null || StreamChild.getLength() == 0)
									break;
								
								StreamRecord _StreamRecord = new StreamRecord();
								
								for(int l=0;l<StreamChild.getLength();l++){
									_node = StreamChild.item(l);
									nodeName = _node.getNodeName();
									
									if(nodeName.equals("App_Data")){
										element = (Element)StreamChild.item(l);
										
										if("Stream_ID".equals(element.getAttribute("Name"))){
											_StreamRecord.m_ID = element.getAttribute("Value");	
																									
										}
										else if("Stream_Name".equals(element.getAttribute("Name"))){
											_StreamRecord.m_Name = element.getAttribute("Value");										
										}										
										else if("Stream_Type".equals(element.getAttribute("Name"))){
											_StreamRecord.m_Type = element.getAttribute("Value");										
										}
										else if("Stream_HLS_URL".equals(element.getAttribute("Name"))){
											_StreamRecord.m_hlsURL = element.getAttribute("Value");											
										}
										else if ("Stream_Live_HLS_URL".equals(element.getAttribute("Name"))){
											_StreamRecord.m_LivehlsURL = element.getAttribute("Value");
										}
										else if ("Stream_TSoverHTTP_URL".equals(element.getAttribute("Name"))){
											_StreamRecord.m_TSoverHttpURL = element.getAttribute("Value");
										}
										else if ("IsStore".equals(element.getAttribute("Name"))){
											_StreamRecord.m_IsStore = element.getAttribute("Value");
										}
									}									
								}								
								// Each Stream is added even if none of its keys matched, so the
								// stream count equals the number of non-empty Stream elements
								// read.
								channelElem.m_StreamArray.add(_StreamRecord);
							}
						}
					}					
				}
				channelRecordArray.add(channelElem);
			}
		}	
    }
	
	/**
	 * Turns each Prog child of the first EPGs element into a BillRecord. Date, start, end and
	 * weekday come from attributes, and m_Name comes from the element's text, which must not be
	 * empty.
	 */
	public void ParseBillADIXML(InputStream inputStream, ArrayList<BillRecord> billRecordArray) 
	    throws SAXException, IOException, ParserConfigurationException{
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();		
		Document doc = builder.parse(inputStream);

		NodeList EPGsList = doc.getElementsByTagName("EPGs");
		if(EPGsList == null || EPGsList.getLength() == 0)
			return;
		
		NodeList ProgList = EPGsList.item(0).getChildNodes();
		if(ProgList == null || ProgList.getLength() == 0)
			return;
		
		Element element;
		Node _node;
		String nodeName;
		for(int i=0;i<ProgList.getLength();i++){
			_node = ProgList.item(i);
			nodeName = _node.getNodeName();
			if(nodeName.equals("Prog")){
				BillRecord billRecord = new BillRecord();
				
				element = (Element)ProgList.item(i);
				
				billRecord.m_Date = element.getAttribute("Prog_Date");
				billRecord.m_StartTime = element.getAttribute("Start_Time");
				billRecord.m_EndTime = element.getAttribute("End_Time");
				billRecord.m_Week = element.getAttribute("DayOfWeek");
				
				// _node is the same Prog element that was cast above; its first child's value is
				// the programme text.
				billRecord.m_Name = _node.getFirstChild().getNodeValue();
				
				billRecordArray.add(billRecord);
			}
		}		
	}
		
	/**
	 * Reads the whole stream into a String, parses it as one JSON object and returns Total_Count.
	 * A top-level Msg key returns 0 and leaves the list unchanged. Each RemarkList_Data entry
	 * becomes a CommentRecord built from its RemarkList_Template Name/Value pairs. Each
	 * ReplyList_Data entry becomes a nested CommentRecord in m_ReplyArray.
	 */
	public int ParseCommentJSON(InputStream inputStream, ArrayList<CommentRecord> commentRecordArray)throws IOException, JSONException{
		
		String inputStreamString = inputStream2String(inputStream); 
		
		JSONObject mainObject=new JSONObject(inputStreamString); 	
		
		// Only the presence of Msg is tested, not its value, so any response carrying Msg is
		// treated as having no comments.
		if(mainObject.has("Msg")){
			return 0;
		}
		
		// Total_Count is read as text and parsed with Integer.valueOf. A missing key throws
		// JSONException, and non-numeric text throws NumberFormatException.
		int totalCount = Integer.valueOf(mainObject.getString("Total_Count"));
				
		JSONArray commentArry=mainObject.getJSONArray("RemarkList_Data");
		for(int i=0;i<commentArry.length();i++){
			CommentRecord comment = new CommentRecord();
			// opt returns the element without checking its type, so each entry must be a JSON
			// object for the cast to succeed.
			JSONObject object = (JSONObject) commentArry.opt(i);
			JSONArray itemArray = object.getJSONArray("RemarkList_Template");
			for(int j=0;j<itemArray.length();j++){
				JSONObject subObject=(JSONObject)itemArray.opt(j);
				
				// The ifs are independent, so each pair is tested against every key. A pair can
				// match at most one, because Name holds a single value. getString throws if Name
				// or Value is missing.
				if(subObject.getString("Name").equals("CreateDate")){
					 comment.m_CreateDate = subObject.getString("Value");					 
				}
				if(subObject.getString("Name").equals("DocBody")){
					comment.m_Content = subObject.getString("Value");					
				 }
				if(subObject.getString("Name").equals("UserName")){
					comment.m_User = subObject.getString("Value");					
				 }
				if(subObject.getString("Name").equals("Remark_ID")){
					comment.m_ID = subObject.getString("Value");					
				 }
							
			}
			
			JSONArray replyArray = object.getJSONArray("ReplyList_Data"); 
			// On a top-level comment, m_Reply holds the reply count as a string: 3 replies give 3.
			// On a reply, it holds that reply's own Reply value.
			comment.m_Reply = replyArray.length() + "";
			for(int k=0;k<replyArray.length();k++){
				
				CommentRecord commentReply = new CommentRecord();
				
				JSONObject replyObject = (JSONObject) replyArray.opt(k);
				JSONArray replyItemArray = replyObject.getJSONArray("ReplyList_Template");
			for(int j=0;j<replyItemArray.length();j++){
				JSONObject subObject=(JSONObject)replyItemArray.opt(j);
				
				if(subObject.getString("Name").equals("CreateDate")){
					 commentReply.m_CreateDate = subObject.getString("Value");					 
				}
				if(subObject.getString("Name").equals("DocBody")){
					commentReply.m_Content = subObject.getString("Value");					
				 }
				if(subObject.getString("Name").equals("UserName")){
					commentReply.m_User = subObject.getString("Value");					
				 }
				if(subObject.getString("Name").equals("Remark_ID")){
					commentReply.m_ID = subObject.getString("Value");					
				 }
				// Only replies read a Reply key; top-level comments take m_Reply from the reply
				// count instead.
				if(subObject.getString("Name").equals("Reply")){
					commentReply.m_Reply = subObject.getString("Value");					
				 }
			}			
			// Each reply is added after all its pairs are read, keeping the order of
			// ReplyList_Data.
			comment.m_ReplyArray.add(commentReply);
			}

			// Top-level comments are appended in array order, after their replies are attached.
			commentRecordArray.add(comment);
		   }
		
		// The total comes from the response and need not equal the number of records added here.
		return totalCount;
		
	}
	
	/**
	 * Copies the stream one byte at a time into memory until read returns -1. toString then
	 * decodes with the platform default charset, so multi-byte text decodes as intended only when
	 * that charset matches the data. The stream is left open.
	 */
	public static String inputStream2String(InputStream in) throws IOException { 
		ByteArrayOutputStream out = new ByteArrayOutputStream(); 
		for (int i=-1;(i=in.read())!= -1;) 
		{ 
			out.write(i); 
		} 
		return out.toString(); 
	}
	
	/**
	 * Case-insensitive indexOf: both strings are lowercased and the subject is searched from
	 * nStart. Returns -1 when either string is null or there is no match. Searching
	 * xyz/a,PLAYBACKSESSIONID=7 for PlaybackSessionId= from 0 gives 6.
	 */
	int  FindSubStringNoCase(String lpszMaster,String lpszSubject,int nStart){
		int position = -1;
		if(lpszMaster != null && lpszSubject != null){
			String lpszMasterLC = lpszMaster.toLowerCase();
			String lpszSubjectLC = lpszSubject.toLowerCase();
			// The index refers to the lowercased copy. Callers apply it to the original string,
			// which lines up when lowercasing keeps the length unchanged.
			position = lpszMasterLC.indexOf(lpszSubjectLC, nStart);
		}
		return position;
	}
}
