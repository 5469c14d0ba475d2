/*
 * Bukkit plugin entry point that loads config.yml, answers the /unexp command and builds custom
 * ore items from numbered config sections. Each ore lives under a numeric key (1, 2, ...), and
 * only keys 1 through active_ore count as active. onEnable registers an event listener, writes the
 * bundled default config when none exists, and loads the chance multiplier used on stone breaks.
 * The option helpers look the plugin up through getProvidingPlugin rather than using this
 * directly, so the same lookups also work from classes that hold no plugin reference.
 */
package me.tallaza.UnexploredOres;

import java.io.File;
import java.util.Arrays;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class UnexploredOres extends JavaPlugin {    
   
        Logger log = this.getLogger();
        /**
         * Used only to run checkVersion at startup; onEnable registers a different
         * UnexploredOresListener instance for the events.
         */
        public final UnexploredOresListener pl = new UnexploredOresListener();
        /**
         * Static so the listener can read it; it is set in onEnable and again by /unexp reload.
         * If chance_multiplication is missing it is 0, and then every ore with a positive
         * loot_chance drops on every stone break.
         */
        public static int ChanceMultiplication; 
        /**
         * Section signs are Minecraft colour codes; the prefix is public and static so the
         * listener can put it before its own messages.
         */
        public static final String prefix = "§9[§7UnexploredOres§9] §7";
            
        
	@Override
	public void onEnable() {
                Bukkit.getPluginManager().registerEvents(new UnexploredOresListener(), this);
                log.info("UnexploredOres enabled");
                File config = new File(getDataFolder(), "config.yml");
                // When no config exists, saveDefaultConfig writes the copy bundled in the jar and
                // reloadConfig re-reads it from disk, so lookups use the new file. Because the
                // file now exists, control also falls through into the next block.
                if (!config.exists()) {
                        log.info("Creating new config file for UnexploredOres...");
                        getConfig().options().copyDefaults(true);
                        saveDefaultConfig();
                     if(config.exists()){
                             log.info("Config found (created)");
                             getConfig().options().copyDefaults(true);
                             reloadConfig();
                         }
                    }
                if (config.exists()) {        
                         log.info("Config found");
                         getConfig().options().copyDefaults(true);
                         // The default "null" keeps a missing key from throwing; only the text
                         // true, in any case, starts the check, and it runs on its own thread so
                         // the network read does not hold up startup.
                         if (getConfig().getString("update-message-on-start", "null").equalsIgnoreCase("true")){
                                 new Thread(() -> pl.checkVersion(Bukkit.getConsoleSender())).start();
                         }                         
                        ChanceMultiplication = getConfig().getInt("chance_multiplication");                        
                        
                         
                    }
                 
	}
        
    @Override
    public void onDisable() {
        log.info("UnexploredOres disabled");
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {   
        // Returning false lets Bukkit show the command usage; that happens for unexp_test and for
        // an unexp argument other than list or reload.
        if(command.getName().equalsIgnoreCase("unexp")){   
            if (args.length == 0) {
                sender.sendMessage("§9"+"> UNEXPLORED ORES "+"\n"+"§7"+"  /unexp"+"\n"+"§7"+"  /unexp reload"+"\n"+"§7"+"  /unexp list");  
                return true;                
            }
             if (args.length > 0 && (args[0].equalsIgnoreCase("LIST") || args[0].equalsIgnoreCase("L"))){
                                String ore_list = "§7"; 
                                // Each active ore i is listed as "i. name: ITEM"; an ore_item that
                                // Material.valueOf rejects, or a missing one, falls into the catch
                                // and is printed raw in underlined red instead of aborting the
                                // list.
                                int oreXAmount = getConfig().getInt("active_ore"); 
                                if (oreXAmount > 0){
                                    for(int i = 1; i<=oreXAmount; i++){
                                        try{            
                                        // The LEGACY_ prefix is removed from the resolved material
                                        // name, so a legacy material reads as its plain name.
                                        ore_list =ore_list+i+". "+getConfig().getString(i+".ore_name", "").replace("&", "§")+"§7: "+(""+Material.valueOf(getOption(i+".ore_item").toUpperCase())).replace("LEGACY_", "")+"\n";
                                        }
                                        catch (Exception e){
                                            ore_list =ore_list+i+". "+getConfig().getString(i+".ore_name", "").replace("&", "§")+"§7: "+"§c§n"+getConfig().getString(i+".ore_item", "").toUpperCase()+"§7\n";
                                        }
                                    }  
                                // Configured but inactive ores are listed in red, up to a few past the active count
                                int oreAmountPlus = oreXAmount+4;
                                    for(int i = oreXAmount+1; i<=oreAmountPlus; i++){
                                        // With active_ore 2 the loop checks 3 to 6: sections 3, 4
                                        // and 5 are listed in red when they have an ore_name or
                                        // ore_item, and a section 6 adds only "And others..."
                                        // rather than its own line.
                                        if(((getOption(i+".ore_name")!= null | getOption(i+".ore_item")!= null) & i < oreAmountPlus)){
                                            try{
                                              ore_list =ore_list+"§c"+i+". "+getConfig().getString(i+".ore_name", "").replace("&", "§")+"§7: "+Material.valueOf(getConfig().getString(i+".ore_item", "").toUpperCase())+"\n";
                                            }
                                            catch (Exception e){
                                              ore_list =ore_list+"§c"+i+". "+getConfig().getString(i+".ore_name", "").replace("&", "§")+"§7: "+"§c§n"+getConfig().getString(i+".ore_item", "").toUpperCase()+"§7\n";
                                            }
                                        }
                                        if(((getOption(i+".ore_name")!= null | getOption(i+".ore_item")!= null) & i == oreAmountPlus)){
                                              ore_list =ore_list+"§7And others...";
                                        }                                          
                                    }                     
                                }
                                else {
                                    // Reached when active_ore is zero, negative or missing, since
                                    // getInt returns 0 for a missing key.
                                    ore_list ="  "+getOption("msg_zero_active").replace("&", "§"); 
                                }
                                sender.sendMessage("§9"+"> Ore list"+"\n"+ore_list);  
                                return true;
                }
                if (args.length > 0 && (args[0].equalsIgnoreCase("RELOAD") || args[0].equalsIgnoreCase("RL") || args[0].equalsIgnoreCase("R") ) ){
                    // Re-reads config.yml from disk; the multiplier must be copied again or the
                    // static field would keep the old value.
                    reloadConfig();
                    ChanceMultiplication = getConfig().getInt("chance_multiplication");
                    sender.sendMessage(prefix+(getOption("msg_reloaded").replace("&", "§")));
                    return true;
                    
                }
                
                
            
        }
        else if(command.getName().equalsIgnoreCase("unexp_test")){
            
        }  
        return false;
    }
    
    String getOption(String configOptionName) { 
        
        // getProvidingPlugin finds the plugin that loaded this class, which is this plugin, so
        // this returns its current config value, or null for a missing key.
        return this.getProvidingPlugin(this.getClass()).getConfig().getString(configOptionName);
        
    }
    
    int getOptionInt(String configOptionName) { 
        
        return this.getProvidingPlugin(this.getClass()).getConfig().getInt(configOptionName);
        
    }
    float getOptionFloat(String configOptionName) { 
        
        // The value must exist and parse as a number, because Float.parseFloat throws on null or
        // non-numeric text; loot_chance 0.5 yields 0.5f.
        return Float.parseFloat(this.getProvidingPlugin(this.getClass()).getConfig().getString(configOptionName));
        
    }
        
    boolean getOptionBoolean(String configOptionName) { 
        
        return this.getProvidingPlugin(this.getClass()).getConfig().getBoolean(configOptionName);
        
    }
    
    /**
     * Builds one drop for ore oreId from its config section; damage defaults to 0 through getInt
     * when the key is absent.
     */
    ItemStack getOre(int oreId){
        ItemStack drop = new ItemStack(Material.valueOf(getOption(oreId+".ore_item").toUpperCase()), 1);      
        drop.setDurability((short) getOptionInt((oreId+".damage")));                        
        if (getOptionBoolean(oreId+".enchanted")){
            drop.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
        }
        
        ItemMeta itemMeta = drop.getItemMeta(); 
        
        if (getOption(oreId+".ore_name")!= null){
            // Order matters: & becomes § first, then \and becomes a literal &, so "&6Gold \and
            // Iron" yields "§6Gold & Iron"; swapping the two replacements would turn that & into a
            // colour code too.
            itemMeta.setDisplayName(getOption(oreId+".ore_name").replace("&", "§").replace("\\and", "&"));
        }
        
        // Lore and extra text are joined with a newline and split again, so every newline in
        // either value becomes a separate lore line.
        itemMeta.setLore(Arrays.asList(((getOption(oreId+".ore_lore")+"\n"+getOption(oreId+".ore_extra"))).replace("&", "§").replace("\\and", "&").split("\n")));
        
        // unbreakable and hide_unbreakable must be present, since equalsIgnoreCase is called on
        // the returned value.
        if(getOption(oreId+".unbreakable").equalsIgnoreCase("TRUE")){
            itemMeta.setUnbreakable(true);
        }
        if(getOption(oreId+".hide_unbreakable").equalsIgnoreCase("TRUE")){
            itemMeta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
        }
        itemMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        itemMeta.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);
        drop.setItemMeta(itemMeta);
        
        // The meta is saved before this block so the name and lore carry into the SkullMeta
        // fetched again; the cast requires ore_item to be a player head.
        if(getOption(oreId + ".head_name") != null){
              SkullMeta itemSkullMeta = (SkullMeta) drop.getItemMeta();
              itemSkullMeta.setOwner(getOption(oreId + ".head_name"));
              drop.setItemMeta(itemSkullMeta);
            }
                
        return drop;
    }         
}
