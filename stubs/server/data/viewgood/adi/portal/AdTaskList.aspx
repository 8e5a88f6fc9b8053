<?xml version="1.0" encoding="utf-8"?>
<!-- Ad list answered to every AdTaskList.aspx request: a pre-roll video and a mid-roll text -->
<AdTaskList>
  <AdType Name="广告类型" value="片前" Value="片前">
    <AdPackage>
      <App_Data Name="TaskID" Value="T1"/>
      <App_Data Name="PackageGuid" Value="G1"/>
      <App_Data Name="PackageDuration" Value="15"/>
      <AdList>
        <App_Data Name="ADID" Value="9001"/>
        <App_Data Name="AdType" Value="视频文件"/>
        <App_Data Name="Duration" Value="15000"/>
        <App_Data Name="Stream_HTTP_URL" Value="/vod/ad9001.mp4"/>
      </AdList>
    </AdPackage>
  </AdType>
  <AdType Name="广告类型" value="片中" Value="片中">
    <AdPackage>
      <App_Data Name="TaskID" Value="T2"/>
      <App_Data Name="PackageGuid" Value="G2"/>
      <AdList>
        <App_Data Name="ADID" Value="9002"/>
        <App_Data Name="AdType" Value="文字"/>
        <App_Data Name="Text" Value="滚动字幕广告"/>
        <App_Data Name="PackageStartType" Value="2"/>
        <App_Data Name="PackageStartTime" Value="30"/>
        <App_Data Name="Duration" Value="10000"/>
        <App_Data Name="FontColor" Value="16777215"/>
        <App_Data Name="BackColor" Value=""/>
        <App_Data Name="Alpha" Value="50"/>
        <App_Data Name="Direction" Value="Left"/>
        <App_Data Name="Speed" Value="10"/>
        <App_Data Name="PositionLeft" Value="0.620"/>
        <App_Data Name="PositionRight" Value="1280.660"/>
        <App_Data Name="Effects" Value="Across"/>
      </AdList>
    </AdPackage>
  </AdType>
</AdTaskList>
