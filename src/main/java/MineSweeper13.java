/*
 * A JavaFX minesweeper on an 8 by 8 grid of buttons. Each button's ID holds its x and y digits, so
 * one shared handler can find the cell it belongs to. MapReset fills the bomb, open, check and
 * number arrays. The button handler reads and changes those arrays, the mode flag and the safe
 * counter. The menu handler either rebuilds the map or replays the same one. The canvas shows the
 * bomb count, and is redrawn for game over and game clear.
 */
import java.util.Random;

import javafx.application.Application;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Stage;

public class MineSweeper13 extends Application {

	final int BUTTON=8;//縦横共通の大きさ
	boolean mode=true;//クリック時の動作。trueなら開く。falseならチェックマーク。
	String modeOnText="クリック時の動作：  開く  ";//on modeボタンに表示させる文字列
	String modeOffText="クリック時の動作：チェック";//off modeボタンに表示させる文字列
	/**
	 * All four arrays are indexed [x][y]. MapReset clears them together, while MapRecover clears
	 * only the open and check arrays and keeps the bombs and numbers.
	 */
	boolean[][] map_bomb=new boolean[BUTTON][BUTTON],map_open=new boolean[BUTTON][BUTTON],map_check=new boolean[BUTTON][BUTTON];//地雷か否かの情報、開いたか否かの情報、チェックしたか否かの情報
	int[][] map_num=new int[BUTTON][BUTTON];//周囲8マスの地雷数
	/**
	 * safe counts the non-bomb cells not yet opened; the game is cleared when it reaches 0.
	 */
	int allbombs=0,safe;//地雷総数と残り開けるボタン数
	MenuBar mb=new MenuBar();//メニューバー
	Menu m=new Menu("オプション");//メニュー
	MenuItem mi1=new MenuItem("ゲームリセット"),mi2=new MenuItem("同じ面をやり直す");//メニュー下位項目
	Label lb1;//「数字を頼りに地雷を避けてください」テキストラベル
	Canvas cv=new Canvas(108,20);//描画領域作成(横108ピクセル、縦20ピクセル)
	GraphicsContext gc=cv.getGraphicsContext2D();//描画領域に描画するためのオブジェクト
	Font ft=new Font(20);//描画領域に表示するフォント(フォントサイズ20ピクセル)
	Button[][] bt=new Button[BUTTON][BUTTON];//ボタン本体
	Button modebt=new Button();//モードボタン
		
	//マップ生成
	public void MapReset(){
		//地雷マップ生成
		Random rd=new Random();//乱数発生器
		allbombs=0;//地雷総数
		for(int y=0;y<BUTTON;y++){
			for(int x=0;x<BUTTON;x++){
				//20%で地雷に、それ以外は安全にする。 
				if(rd.nextInt(5)!=0){
					map_bomb[x][y]=false;//true=地雷、false=安全
				}else{
					map_bomb[x][y]=true;//true=地雷、false=安全
					allbombs++;
				}
				map_open[x][y]=false;//true=開いた、false=まだ開いてない
				map_check[x][y]=false;//true=チェックした、false=まだチェックしてない
				map_num[x][y]=0;//数字マップは一旦すべて0
			}
		}
		safe=BUTTON*BUTTON-allbombs;//残り開けるボタン数の計算。
		//数字マップ生成
		for(int y=0;y<BUTTON;y++){
			for(int x=0;x<BUTTON;x++){
				// The 3 by 3 loop also counts the cell itself, which only changes bomb cells, and
				// their number is never shown. The bounds test limits corner (0,0) to 4 cells.
				for(int dy=-1;dy<2;dy++){
					for(int dx=-1;dx<2;dx++){
						if(0<=x+dx && x+dx<BUTTON && 0<=y+dy && y+dy<BUTTON){
							if(map_bomb[x+dx][y+dy])map_num[x][y]++;
						}
					}
				}
			}
		}			
	}
	//マップリカバー
	public void MapRecover(){
		// map_bomb, map_num and allbombs are left as they are, so the same layout is played again.
		// The bt buttons must already exist, which start sets up before any menu event can arrive.
		for(int y=0;y<BUTTON;y++){
			for(int x=0;x<BUTTON;x++){
				map_open[x][y]=false;
				map_check[x][y]=false;
				bt[x][y].setGraphic(new ImageView("unopened.png"));
			}
		}
		safe=BUTTON*BUTTON-allbombs;
	}
	//セーフ数セット
	public void SetSafe() {
		safe=BUTTON*BUTTON-allbombs;
	}
	//地雷総数表示
	public void OutBombs(){
		gc.setFill(Color.BLACK);
		gc.fillRect(0, 0, 108, 20);//以前の表示部分をリセットする
		gc.setFill(Color.RED);//フォントの色を指定
		gc.setFont(ft);//フォントの種類と大きさを指定
		gc.fillText("地雷数："+allbombs, 0, 17);//指定された位置にテキストを表示
	}
	
	@Override
	public void start(Stage primaryStage) throws Exception {
		//マップ生成	
		MapReset();
		OutBombs();
		//メニューバーの準備
		mb.setBackground(new Background(new BackgroundFill(Color.LIGHTGRAY,null,null)));
		mi1.setId("reset");
		mi2.setId("recover");
		mb.getMenus().add(m);
		m.getItems().add(mi1);
		m.getItems().add(mi2);
		//「数字を頼りに地雷を避けてください」テキストの準備
		lb1=new Label("数字を頼りに地雷を避けてください.");
		lb1.setFont(ft);
		//ボタンのID付与と画像設定
		for(int y=0;y<BUTTON;y++){
			for(int x=0;x<BUTTON;x++){
				bt[x][y]=new Button();
				// The ID is x then y as digits: x=3, y=7 gives "37". This decodes correctly only
				// while BUTTON is at most 10.
				bt[x][y].setId(x+""+y);
				bt[x][y].setGraphic(new ImageView("unopened.png"));
			}
		}
		//modeボタンID付与とテキスト設定
		modebt.setId("mode");
		modebt.setText(modeOnText);		
		//イベントハンドラ準備
		MenuHandler menuhandler=new MenuHandler();
		// The handler is on the Menu, so it receives ActionEvents that bubble up from its items,
		// and the event target is the MenuItem that was chosen.
		m.addEventHandler(ActionEvent.ANY, menuhandler);
		ButtonHandler bthandler=new ButtonHandler();
		for(int y=0;y<BUTTON;y++){
			for (int x=0;x<BUTTON;x++){
				bt[x][y].addEventHandler(ActionEvent.ANY,bthandler);	
			}
		}
		ModeButtonHandler mbthandler=new ModeButtonHandler();
		modebt.addEventHandler(ActionEvent.ANY, mbthandler);
		//ボタン配置(GridPaneは格子状に配置)
		GridPane pn= new GridPane();
		for(int y=0;y<BUTTON;y++){
			for(int x=0;x<BUTTON;x++){
				pn.add(bt[x][y], x, y);
			}
		}
		//全ブロック配置
		VBox vb=new VBox();
		vb.setSpacing(10);
		vb.setAlignment(Pos.CENTER);
		vb.getChildren().add(mb);//メニューバーを配置
		vb.getChildren().add(lb1);//「数字を頼りに地雷を避けてください」テキストを配置
		vb.getChildren().add(cv);//地雷数表示領域を配置
		vb.getChildren().add(modebt);//modeボタンを配置
		vb.getChildren().addAll(pn);//ボタンを配置
		Scene scene=new Scene(vb);
		scene.setFill(Color.YELLOWGREEN);//背景色を指定
		primaryStage.setScene(scene);
		primaryStage.setTitle("マインスイーパー");
		primaryStage.show();
	}
	//メニューバーの処理
	private class MenuHandler implements EventHandler<ActionEvent>{
		@Override
		public void handle(ActionEvent event) {
			// "reset" builds a new map first and then falls through to MapRecover to restore the
			// buttons. "recover" does only the MapRecover part.
			if(((MenuItem)event.getTarget()).getId().equals("reset"))MapReset();//ゲームリセット
			MapRecover();//ボタンはリセットしつつ、前回のマップと地雷を使う。
			OutBombs();
		}			
	}
	//ボタン押した時の処理
	private class ButtonHandler implements EventHandler<ActionEvent>{
		@Override
		public void handle(ActionEvent event) {
			Button target=(Button)event.getTarget();
			//IDはx座標とy座標を連結した2桁の数字
			int id=Integer.parseInt(target.getId());
			int x=id/10;
			int y=id%10;
			// Clicks on opened cells are ignored in both modes. A checked cell can still be opened
			// in open mode.
			if(!map_open[x][y]){
				if(mode){//開くモード
					map_open[x][y]=true;
					if(map_bomb[x][y]){
						target.setGraphic(new ImageView("bomb.png"));
						//地雷を開いたらゲーム終了。全マスを開いた扱いにして、メニューでやり直すまで操作できなくする。
						for(int j=0;j<BUTTON;j++){
							for(int i=0;i<BUTTON;i++){
								map_open[i][j]=true;
							}
						}
						gc.setFill(Color.BLACK);//以前の表示（地雷数）を削除
						gc.fillRect(0, 0, 108, 20);
						gc.setFill(Color.RED);//フォントの色を指定
						gc.setFont(ft);//フォントの種類と大きさを指定
						gc.fillText("ゲーム終了", 0, 17);//指定された位置にテキストを表示
					}else{
						// The image name comes from the count, so a cell with 3 neighbouring bombs
						// shows number3.png.
						target.setGraphic(new ImageView("number"+map_num[x][y]+".png"));
						safe--;
					}
				}else{//チェックモード=チェックマークを付ける
					// In check mode each click toggles the mark and its image.
					if(map_check[x][y]){//チェックを外す
						map_check[x][y]=false;
						bt[x][y].setGraphic(new ImageView("unopened.png"));
					}else{//チェックを付ける
						map_check[x][y]=true;
						bt[x][y].setGraphic(new ImageView("check.png"));
					}
				}
			}
			// This test runs after every click, including ignored ones, so the clear message is
			// drawn again each time.
			if(safe==0){
				gc.setFill(Color.YELLOW);//背景色を指定
				gc.fillRect(0, 0, 108, 20);//以前の表示（地雷数）を削除
				gc.setFill(Color.RED);//フォントの色を指定
				gc.setFont(ft);//フォントの種類と大きさを指定
				gc.fillText("ゲームクリア！", 0, 17);//指定された位置にテキストを表示
			}
		}
	}
	//モードボタンの処理
	private class ModeButtonHandler implements EventHandler<ActionEvent>{
		@Override
		public void handle(ActionEvent event) {
			// mode only flips here; the menu actions leave it unchanged.
			if(mode){
				mode=false;
				modebt.setText(modeOffText);
			}else{
				mode=true;
				modebt.setText(modeOnText);
			}	
		}
	}
	//メインメソッド
	public static void main(String[] args) {
		launch(args);
	}
}
